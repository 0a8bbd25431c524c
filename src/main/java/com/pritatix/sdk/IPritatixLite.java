/*
 * Declares the SDK core contract: an implementation is set up through init with an activity, a
 * callback and a service, then handles the login variants, the account and SDK screens, logout,
 * channel registration, and order or binding queries.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;

import java.util.Map;

/**
 * 内核接口
 */
public interface IPritatixLite {
	//初始化
	void init(Activity context, IPritaTixCallback callback, CallBackService service);

	/**
	 * Returns the current login's user bean; what is returned before any login is left to the
	 * implementation.
	 */
	UserBean getLoginUser();

	/**
	 * 判断人工登录是否成功
	 * @return 是否登录
	 */
	boolean isUserLogin();

	//带Activity跳转
	void accountCenter();

	void openSdkActivity(String path);

	void login();

	void pritatixLogin();

	/**
	 * 快速登录
	 */
	void fastLogin();


	/**
	 * 设置渠道
	 * @param channelMap
	 */
    void setChannelMap(Map<String, ChannelSdkBase> channelMap);


    /**
     * 插件相关监听
     * @param connectCallback
     */
    void setConnectCallback(Callable<Integer> connectCallback);


	/**
	 * 切换登录或绑定帐户
	 */
	void logout();

	Handler getHandler();

	/**
	 *
	 * 查询订单状态
	 *
	 * @param orderNo 订单号
	 * @param callback 回调
	 */
	void getPayOrderStatus(String orderNo, Callable<String> callback);

	/**
	 * 查询渠道绑定状态
	 */
	void checkChannelBindStatus(UserBean user);

	/**
	 * Receives the request code, result code and intent of an activity result, as delivered by
	 * Android.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);


}
