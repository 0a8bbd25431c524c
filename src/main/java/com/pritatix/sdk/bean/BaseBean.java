/*
 * Holds the generic server reply in four string fields. Status and message have setters, while
 * type and data have only getters, so these two can only be filled through field access, for
 * example by a JSON mapper.
 */
package com.pritatix.sdk.bean;

/**
 * 服务器返回的通用数据：{"status":"...","type":"...","message":"...","data":"..."}
 * message、data 本身也可能是JSON字符串，由调用方再解析
 */
public class BaseBean {
	/**
	 * 状态码，"1"或"success"为成功
	 */
	private String status;
	/**
	 * 错误类型
	 */
	private String type;
	/**
	 * 返回信息
	 */
	private String message;
	/**
	 * 返回数据
	 */
	private String data;

	public BaseBean() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}
}
