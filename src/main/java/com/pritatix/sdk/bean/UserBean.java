/*
 * Carries one user's account, device and request data and renders it in two ways. toString builds
 * form parameters through ObjectUtil.obj2HttpParams, and objToStr builds JSON through the JsonUtil
 * singleton. Because toString is overridden, concatenating or logging a UserBean yields the
 * parameter string rather than an identity string. getPwd uses DesUtil to re-encrypt the stored
 * password from the login key to the local-record key. Cookie and several device fields have
 * setters only, so they leave the object only through the two renderings.
 */
package com.pritatix.sdk.bean;

import android.text.TextUtils;

import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ObjectUtil;

/**
 * 用户信息；toString() 为请求的表单参数，objToStr() 为JSON
 */
public class UserBean {
	/**
	 * 登录时密码的加密key（LoginDialogLite）
	 */
	private static final String LOGIN_PWD_KEY = "DES_KEY_PLACEHOLDER";
	/**
	 * 本地帐号记录中密码的加密key（PritatixUserManagerLite.getPassword）
	 */
	private static final String LOCAL_PWD_KEY = "pritatix";
	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 密码（加密后）
	 */
	private String userpwd;
	/**
	 * 用户id
	 */
	private String sid;
	private String token;
	private String timestamp;
	/**
	 * 游戏代码
	 */
	private String game;
	/**
	 * 渠道号
	 */
	private String channelNo;
	/**
	 * 第三方帐号类型：1 Googleplay，2 Facebook，4 Twitter，0 自有帐号/游客
	 */
	private int channelType;
	/**
	 * 第三方帐号id
	 */
	private String cid;
	private String userId;
	/**
	 * 昵称
	 */
	private String nickName;
	private String status;
	private String message;
	/**
	 * 已绑定的帐号类型，逗号分隔，如"1,2"
	 */
	private String bind;
	/**
	 * "1"为游客
	 */
	private String isFast;
	private String key;
	private String cookie;
	/**
	 * 登录校验串
	 */
	private String checkStr;
	private String privacyEndDate;
	private String warnEndDate;
	private String warnCount;
	/**
	 * "2"为不展示许可协议
	 */
	private String showProtocol;
	private String adult;
	private String imei;
	private String serial;
	private String os;
	private String phoneModel;
	private String media;
	/**
	 * 地区："0"国内，"1"海外
	 */
	private String area;
	private String lang;
	/**
	 * 请求地址
	 */
	private String url;

	/**
	 * Every field starts null except channelType, which starts at 0.
	 */
	public UserBean() {
	}

	/**
	 * 请求的表单参数：非空字段的 name=value&name=value
	 */
	@Override
	public String toString() {
		// Any string concatenation that uses this bean, such as in a log message, calls this
		// method and so builds the parameter string.
		return ObjectUtil.obj2HttpParams(this);
	}

	/**
	 * 转为JSON字符串，key为字段名
	 */
	public String objToStr() {
		return JsonUtil.getInstance().toJson(this);
	}

	/**
	 * 本地帐号记录保存的密码形式：把登录时加密的密码转为本地key加密
	 * @return 转换后的密码；不是登录加密形式时原样返回
	 */
	public String getPwd() {
		// A null or empty password is returned as it is, without trying to decrypt it.
		if (TextUtils.isEmpty(userpwd)) {
			return userpwd;
		}
		// A null result means the login key could not decrypt the value, and the stored value is
		// then returned unchanged.
		String pwd = DesUtil.decrypt(userpwd, LOGIN_PWD_KEY);
		if (pwd == null) {
			return userpwd;
		}
		// The plain password is encrypted again with LOCAL_PWD_KEY. The userpwd field keeps its
		// login-key form, so every call repeats the decrypt and encrypt.
		return DesUtil.encrypt(pwd, LOCAL_PWD_KEY);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpwd() {
		// Returns the login-key form as stored; getPwd gives the form used for the local record.
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	/**
	 * Being an int, channelType reads 0 until it is set, which is the value the field comment
	 * gives for an own account or a guest.
	 */
	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBind() {
		return bind;
	}

	public void setBind(String bind) {
		this.bind = bind;
	}

	public String getIsFast() {
		return isFast;
	}

	public void setIsFast(String isFast) {
		this.isFast = isFast;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getCheckStr() {
		return checkStr;
	}

	public void setCheckStr(String checkStr) {
		this.checkStr = checkStr;
	}

	public String getPrivacyEndDate() {
		return privacyEndDate;
	}

	public void setPrivacyEndDate(String privacyEndDate) {
		this.privacyEndDate = privacyEndDate;
	}

	public String getWarnEndDate() {
		return warnEndDate;
	}

	public void setWarnEndDate(String warnEndDate) {
		this.warnEndDate = warnEndDate;
	}

	public String getWarnCount() {
		return warnCount;
	}

	public void setWarnCount(String warnCount) {
		this.warnCount = warnCount;
	}

	public String getShowProtocol() {
		return showProtocol;
	}

	public void setShowProtocol(String showProtocol) {
		this.showProtocol = showProtocol;
	}

	public void setAdult(String adult) {
		this.adult = adult;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
