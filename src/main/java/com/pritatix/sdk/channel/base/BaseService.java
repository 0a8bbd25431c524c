/*
 * Base for channel services. initSDK stores the game's activity and callbacks in fields that later
 * calls read, so it must run first or those calls work on a null activity. Lifecycle hooks go
 * mostly to the PlugManager and DialogStack singletons. Social and tool calls look up a plug by
 * name and do nothing when none is found. Account pages open dialogs or an SdkActivity web page.
 * isServiceInit starts false and no method here sets it.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUserLite;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.channel.pritatix.view.PrivacyProtocolDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.QueryIdCardDialog;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 服务基类，保存游戏传入的上下文和回调，并把生命周期、插件类接口转交给插件管理器
 */
public abstract class BaseService implements IChannelService {

	protected Activity mActivity;
	protected IPritaTixCallback mIPritaTixCallback;
	protected Callable<Boolean> mCallback; // 初始化回调
	protected Callable<Object> mGlobalCallback; // 全局通知回调
	protected boolean isServiceInit = false;

	@Override
	public void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallback) {
		// A second initSDK call replaces the activity and callbacks that later dialogs, intents
		// and plug lookups use.
		mActivity = activity;
		mIPritaTixCallback = callback;
		mCallback = initCallback;
	}

	/**
	 * 切换当前使用的渠道
	 */
	public abstract void setChannel(String channelKey);

	public void setGlobalNotificationListener(Callable<Object> receiver) {
		mGlobalCallback = receiver;
	}

	@Override
	public boolean isInit() {
		return isServiceInit;
	}

	@Override
	public void onStart() {
		// DialogStack is told first and is handed the activity; the plugs then receive onStart
		// without it.
		DialogStack.getInstance().onStart(mActivity);
		PlugManager.getInstance().onStart();
	}

	@Override
	public void onResume() {
		PlugManager.getInstance().onResume();
	}

	@Override
	public void onPause() {
		PlugManager.getInstance().onPause();
	}

	/**
	 * Does nothing, so a restart is passed on neither to plugs nor to dialogs. onStart, which
	 * follows a restart in the Android lifecycle, is still forwarded.
	 */
	@Override
	public void onRestart() {
	}

	@Override
	public void onStop() {
		PlugManager.getInstance().onStop();
	}

	@Override
	public void onDestroy() {
		PlugManager.getInstance().onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		PlugManager.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PlugManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionUtil.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 恢复初始化时记录的语言
		String lang = (String) SharedPreferencesUtil.get(mActivity, "preConfig", "language", "");
		// The saved code is applied again and newConfig is ignored; for example "en" gives new
		// Locale("en"). If no language was saved, the default "" leaves the locale untouched.
		if (!TextUtils.isEmpty(lang)) {
			PhoneUtil.setLanguage(mActivity, new Locale(lang));
		}
	}

	@Override
	public void dispatchTouchEvent(MotionEvent event) {
	}

	@Override
	public void getPayOrderStatus(String orderNo, Callable<String> callback) {
		// The game and channel values come from the properties, so the caller supplies only the
		// game's order number; PritatixSdkUserLite performs the query and calls the callback.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameOrder", orderNo);
		params.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
		params.put("channelNo", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
		PritatixSdkUserLite.getPayOrderStatus(params, callback);
	}

	@Override
	public void share(String type, String info, Callable<String> callback) {
		// type selects the plug. When no plug is found the call is dropped and callback is never
		// called; invite and request behave the same way.
		SocialPlug plug = PlugManager.getInstance().getSocialPlug(type, mActivity);
		if (plug != null) {
			plug.share(info, callback);
		}
	}

	@Override
	public void invite(String type, String info, Callable<String> callback) {
		SocialPlug plug = PlugManager.getInstance().getSocialPlug(type, mActivity);
		if (plug != null) {
			plug.invite(info, callback);
		}
	}

	@Override
	public void request(String type, String info, Callable<String> callback) {
		SocialPlug plug = PlugManager.getInstance().getSocialPlug(type, mActivity);
		if (plug != null) {
			plug.request(info, callback);
		}
	}

	@Override
	public void unlockAchievement(String achievement, String platform, int num) {
		// The plug is chosen by platform, not by the achievement name.
		SocialPlug plug = PlugManager.getInstance().getSocialPlug(platform, mActivity);
		if (plug != null) {
			plug.unlockAchievement(achievement, num);
		}
	}

	@Override
	public void submitScore(String message, String platform, long num) {
		SocialPlug plug = PlugManager.getInstance().getSocialPlug(platform, mActivity);
		if (plug != null) {
			plug.submitScore(message, num);
		}
	}

	@Override
	public void showLeaderboards(String message) {
		// message is the plug name here, not text shown to the player; showAchievements works the
		// same way.
		SocialPlug plug = PlugManager.getInstance().getSocialPlug(message, mActivity);
		if (plug != null) {
			plug.showLeaderboards(mActivity);
		}
	}

	@Override
	public void showAchievements(String message) {
		SocialPlug plug = PlugManager.getInstance().getSocialPlug(message, mActivity);
		if (plug != null) {
			plug.showAchievements(mActivity);
		}
	}

	@Override
	public void eventReport(String type, String extrasKey, String extrasValue) {
		// Without a callable the report goes to PlugManager as a whole, whereas the four-argument
		// form below picks a single tool plug by type.
		PlugManager.getInstance().eventReport(type, extrasKey, extrasValue);
	}

	@Override
	public void eventReport(String type, String extrasKey, String extrasValue, Callable<Object> callable) {
		ToolPlug plug = PlugManager.getInstance().getToolPlug(type, mActivity);
		if (plug != null) {
			plug.eventReport(mActivity, extrasKey, extrasValue, callable);
		}
	}

	@Override
	public void start(String message, Callable<Object> callback) {
		start(message, callback, null);
	}

	/**
	 * 启动工具类插件
	 *
	 * @param message 插件名称
	 * @param extend  传给插件的参数
	 */
	@Override
	public void start(String message, Callable callback, String extend) {
		// message names the tool plug. callback is a raw Callable, so a plug may reply with any
		// type, and extend is null when the call comes through the two-argument form.
		ToolPlug plug = PlugManager.getInstance().getToolPlug(message, mActivity);
		if (plug != null) {
			plug.start(mActivity, callback, extend);
		}
	}

	@Override
	public void showHelpPage() {
		// Both help entries call helper with the same fixed arguments. showHelpPage passes the
		// callback stored by initSDK, while helperUnLogin passes the one it receives.
		helper("1", "", "", mIPritaTixCallback);
	}

	@Override
	public void helperUnLogin(IPritaTixCallback callback) {
		helper("1", "", "", callback);
	}

	@Override
	public void protocol(IPritaTixCallback callback) {
		// The dialog is pushed in every case; showManagePage with the user's sid is called before
		// that only when a user is logged in.
		PrivacyProtocolDialog dialog = new PrivacyProtocolDialog(mActivity);
		UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
		if (loginUser != null) {
			dialog.showManagePage(loginUser.getSid());
		}
		DialogStack.getInstance().push(dialog, mActivity);
	}

	@Override
	public void realNameAuth(final Callable callback) {
		new QueryIdCardDialog(mActivity).showIdCardDialog(callback);
	}

	@Override
	public void showWebView(String url) {
		// The bundle tells SdkActivity which layout, orientation and URL to use and, by class
		// name, which script object to inject. userInfo is added only when a user is logged in.
		Bundle bundle = new Bundle();
		bundle.putString("layout", "lt_custom_webview");
		bundle.putString("screenOrientation", PropertiesUtil.getPropertiesValue("screenOrientation"));
		bundle.putString("url", url);
		bundle.putString("objectName", BaseObject.class.getName());
		UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
		if (loginUser != null) {
			bundle.putString("userInfo", loginUser.objToStr());
		}
		Intent intent = new Intent(mActivity, SdkActivity.class);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	@Override
	public String getDeviceInfo() {
		// A fresh map is built on each call, so every value is read from the device again.
		return JsonUtil.getInstance().toJson(getDeviceInfoMap());
	}

	@Override
	public String getDeviceInfo(String key) {
		// The whole map is built even though only one entry is returned; an unknown key gives
		// null.
		return getDeviceInfoMap().get(key);
	}

	private Map<String, String> getDeviceInfoMap() {
		Map<String, String> info = new HashMap<>();
		info.put("imei", PhoneUtil.getImei(mActivity));
		info.put("androidId", PhoneUtil.getAndroidId(mActivity));
		info.put("mac", PhoneUtil.getMac(mActivity));
		info.put("serial", PhoneUtil.getUniqueSerial(mActivity));
		info.put("model", PhoneUtil.getDeviceMODEL());
		info.put("osVersion", PhoneUtil.getOsVersion());
		info.put("language", PhoneUtil.getLanguage(mActivity));
		info.put("country", PhoneUtil.getCountry(mActivity));
		// areaCode is whatever the static PhoneUtil.mArea holds at the moment of the call.
		info.put("areaCode", PhoneUtil.mArea);
		return info;
	}

	@Override
	public String getPropertiesValue(String key) {
		return PropertiesUtil.getPropertiesValue(key);
	}

	@Override
	public void destroy() {
		DialogStack.getInstance().clear();
	}

	@Override
	public void modifyPwd(IPritaTixCallback callback) {
	}

	@Override
	public void bindPhone(IPritaTixCallback callback) {
	}

	@Override
	public void upgradePhone(IPritaTixCallback callback) {
	}

	@Override
	public void security(IPritaTixCallback callback) {
	}

	@Override
	public void rechargeList(IPritaTixCallback callback) {
	}

	@Override
	public void spendingList(IPritaTixCallback callback) {
	}
}
