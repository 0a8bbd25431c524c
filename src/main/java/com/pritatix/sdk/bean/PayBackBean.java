/*
 * Carries a payment result for the game in flat string fields that can only be set. objToStr
 * renders them to JSON through the JsonUtil singleton.
 */
package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.JsonUtil;

/**
 * 支付结果，以JSON形式回调给游戏（扁平结构，调用方会在末尾拼接扩展字段）
 */
public class PayBackBean {
	/**
	 * "1"成功，"2"失败
	 */
	private String status;
	private String resultMsg;
	/**
	 * SDK订单号
	 */
	private String pritatixNo;
	/**
	 * 金额，单位：分
	 */
	private String money;
	private String currency;
	/**
	 * 游戏订单号
	 */
	private String gameOrder;

	public PayBackBean() {
	}

	/**
	 * 转为JSON字符串，key为字段名，空字段不输出
	 */
	public String objToStr() {
		return JsonUtil.getInstance().toJson(this);
	}

	/**
	 * Nothing checks the value passed, so values other than "1" and "2" are stored and sent as
	 * they are.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public void setPritatixNo(String pritatixNo) {
		this.pritatixNo = pritatixNo;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setGameOrder(String gameOrder) {
		this.gameOrder = gameOrder;
	}
}
