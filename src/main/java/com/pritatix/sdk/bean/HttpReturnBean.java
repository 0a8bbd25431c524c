/*
 * Extends the generic reply with account fields that have getters only. It also offers a static
 * lookup that turns a status string into English text.
 */
package com.pritatix.sdk.bean;

/**
 * 注册、激活等接口的返回数据，在通用数据之外带上帐号信息
 */
public class HttpReturnBean extends BaseBean {
	private String username;
	private String userpwd;
	private String sid;
	private String bind;
	private String cookie;
	private String token;
	private String timestamp;

	public HttpReturnBean() {
	}

	/**
	 * 根据状态码得到对应的说明
	 * @param status 状态码
	 * @return 说明文字，未知状态码返回 "unknown status: " + status
	 */
	public static String getReturnMessage(String status) {
		// A null status gets its own text, "no status", rather than falling through to "unknown
		// status: null".
		if (status == null) {
			return "no status";
		}
		// Matching is exact and case-sensitive, so "Success" or " 1" falls through to the unknown
		// case; both success spellings share one text.
		if ("1".equals(status) || "success".equals(status)) {
			return "success";
		} else if ("error".equals(status)) {
			return "network error";
		} else if ("9".equals(status)) {
			return "the account needs to be activated";
		} else if ("10001".equals(status)) {
			return "the account does not exist or the session expired";
		} else if ("10002".equals(status)) {
			return "wrong account or password";
		} else if ("10003".equals(status)) {
			return "the account has been suspended";
		} else if ("10012".equals(status)) {
			return "no game account is linked to this login";
		} else if ("10018".equals(status)) {
			return "the account is not activated for this game";
		} else if ("70024".equals(status)) {
			return "not available in this region";
		}
		// Any other code keeps its raw value in the text; for example "42" gives "unknown status:
		// 42".
		return "unknown status: " + status;
	}

	public String getUsername() {
		return username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public String getSid() {
		return sid;
	}

	public String getBind() {
		return bind;
	}

	public String getCookie() {
		return cookie;
	}

	public String getToken() {
		return token;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
