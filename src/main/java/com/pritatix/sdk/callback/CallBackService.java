package com.pritatix.sdk.callback;

public interface CallBackService {
	/**
	 * 登陆回传方法
	 * @param msg
	 */
	public void loginCallBack(String msg, IPritaTixCallback callBack);
	
	/**
	 * 退出回传方法
	 * @param msg
	 */
	public void quitCallBack(String msg, IPritaTixCallback callBack);
	
	/**
	 * 注册回传
	 * @param msg
	 * @param callBack
	 */
	public void registerCallBack(String msg, IPritaTixCallback callBack);
	
	/**
	 * 支付回传方法
	 * @param msg
	 */
	public void payCallBack(String msg, IPritaTixCallback callBack);
	
	/**
	 * 注销回传方法
	 * @param msg
	 */
	public void logoutCallBack(String msg, IPritaTixCallback callBack);
	
	/**
	 * 取消回传方法
	 * @param msg
	 */
	public void cancelCallBack(String msg, IPritaTixCallback callBack);
	
}
