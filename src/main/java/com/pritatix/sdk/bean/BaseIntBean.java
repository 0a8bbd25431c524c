/*
 * Holds a reply with an int status and a message, and neither has a setter; a status that is never
 * filled stays 0, the value named as success.
 */
package com.pritatix.sdk.bean;

/**
 * 状态码为整数的返回数据：{"status":0,"message":"..."}，0为成功
 */
public class BaseIntBean {
	private int status;
	private String message;

	public BaseIntBean() {
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
