/*
 * Holds shared string constants: real-name strings, an identity-card binding URL, login response
 * action values and page identifiers.
 */
package com.pritatix.sdk.channel;

/**
 * Every member is a public static final string, so the class holds no state or behavior.
 */
public class ChannelConstant {
	
	/**
	 * The two real-name strings, "adult" and "age", sit beside the URL and action names.
	 */
	public static final String REAL_NAME_ADULT = "adult";
	public static final String REAL_NAME_AGE = "age";

	// 跳转游戏接口里面的需要绑定身份证的url
	public static final String URL_CHANNEL_BIND_IDCARD = "https://member.gamesdk.example/sdk/channel/bind_idcard";
	
	// 登录接口里面的返回参数的约定
	/** 激活账户 */
	public static final String ACTION_ACTIVATEGAME = "activateGame";
	
	/** 切换账号 */
	public static final String ACTION_SWITCH = "switch";
	
	/** 升级账号 */
	public static final String ACTION_UPGRADE = "upgradeAccount";
	
	/** 创建新账号 */
	public static final String ACTION_CREATE = "create";
	
	/** 快速登录 */
	public static final String ACTION_GUESTLOGIN = "guestLogin";
	
	/** 绑定 */
	public static final String ACTION_BIND = "bind";
	
	/** 判断是否绑定 */
	public static final String ACTION_CHECKBIND = "checkBind";
	
	/** 注册页面 */
	public static final String PAGE_REGISTER = "register";
	
	/** 找回密码 */
	public static final String PAGE_FINDPWD = "findPwd";
}
