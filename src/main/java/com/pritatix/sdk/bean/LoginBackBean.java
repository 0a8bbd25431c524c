/*
 * Collects the fields of a login, logout or quit result and turns them into JSON through objToStr,
 * which passes the whole object to the JsonUtil singleton. Most fields can only be written from
 * outside; only status and isGuest can be read back.
 */
package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.JsonUtil;

/**
 * 登录、注销、退出结果，以JSON形式回调给游戏
 */
public class LoginBackBean {
	private String status;
	private String memo;
	private String userId;
	private String userName;
	private String token;
	private String timestamp;
	private String game;
	private String channelNo;
	private String type;
	private String adult;
	private String age;
	private String bind;
	/**
	 * 是否游客，"1"是，"0"不是；只有游客登录会设置，默认"0"
	 */
	private String isGuest = "0";
	private String statusCode;

	/**
	 * Nothing is set here. Every field starts null except isGuest, which its initializer sets to
	 * "0".
	 */
	public LoginBackBean() {
	}

	/**
	 * 转为JSON字符串，key为字段名，空字段不输出
	 */
	public String objToStr() {
		// Serialises the object as it is at the moment of the call, so setter calls made
		// afterwards do not change a string already returned.
		return JsonUtil.getInstance().toJson(this);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAdult(String adult) {
		this.adult = adult;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setBind(String bind) {
		this.bind = bind;
	}

	public String getIsGuest() {
		return isGuest;
	}

	/**
	 * Passing null here drops the "0" default that isGuest otherwise keeps.
	 */
	public void setIsGuest(String isGuest) {
		this.isGuest = isGuest;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
}
