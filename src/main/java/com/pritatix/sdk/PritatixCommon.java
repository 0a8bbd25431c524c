/*
 * Runs SDK startup for one activity and reports the result. It reads the channel and game codes
 * from SdkConfigManager. Unless the channel starts with "31" or a privacy policy is already on
 * record, it shows a privacy dialog and then asks for the phone-state permission. After that it
 * loads the configuration asynchronously. On success it adjusts endpoints, may start the socket
 * hook, loads the violation-app list (cached once per day), initialises plugins and notifies
 * observers; on an invalid package it reports false and forces the process to exit. Account
 * actions are forwarded to PlugManager.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.pritatix.lthook.SocketHooker;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CheckAndUpdateProtocolUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

import java.util.Date;
import java.util.Map;
import java.util.Observable;

public class PritatixCommon extends Observable implements CallBackService {

	/**
	 * Receives false when the config reports an invalid package; the success path notifies
	 * observers instead of calling it.
	 */
	private Callable<Boolean> mCallback;
	private  Activity mActivity;
	private  String mChannelNo;
	/**
	 * 游戏编号
	 */
	private String mGame;

	public PritatixCommon(Callable<Boolean> callback) {
		mCallback = callback;
	}

	public void initSDk(final Activity activity) {
		mActivity = activity;
		mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
		mGame = SdkConfigManager.getInstanse().getGame();
		// mChannelNo must not be null, or startsWith throws; "31" channels skip both the privacy
		// dialog and the later protocol version check.
		if (mChannelNo.startsWith("31")) {
			// 31开头的渠道不展示隐私政策弹窗，也不检查隐私政策更新，直接后续逻辑
			afterRequestPermission();

		} else {
			// 首次进入先展示隐私策略提示
            String gameType = "lt";
            // For example, "1005" gives "jys", while "2003" or a value PreCheck.isNum rejects
            // keeps "lt".
            if (PreCheck.isNum(mGame) && !mGame.startsWith("2")) {
                gameType = "jys";
            }
			boolean v2Exist = SdkConfigManager.getInstanse().isPrivacyPolicyExist(activity);
			if (!v2Exist) {
				// The dialog sets only a positive listener, so startup continues only after the
				// user agrees.
				final PrivacyPolicyIndexDialog indexDialog = new PrivacyPolicyIndexDialog(activity,gameType);

				indexDialog.setOnClickBottomListener(new PrivacyPolicyIndexDialog.OnClickBottomListener() {
					//  同意后 才走联网检测更新隐私策略 检查权限等
					@Override
					public void onPositiveClick() {
						// Stores the consent flag before the permission step, so the flag is
						// recorded even if later steps fail.
						SharedPreferencesUtil.put(activity, "policy_exist_type_23", true);
						dealPermission();
					}

				});
				indexDialog.show();
			} else {
				afterRequestPermission();
			}
		}

		// 获取缺口高度
		PhoneUtil.getNotchInfo(activity);
	}

	/**
	 * Every branch ends in afterRequestPermission, so startup goes on whether the permission is
	 * granted, denied or never requested.
	 */
	private void dealPermission() {
		String[] permissions = new String[]{"android.permission.READ_PHONE_STATE"};
		String reason = ResUtil.getString(mActivity,"lt_phone_state_permission_msg");

		PermissionUtil.showPrivacyPermissionTip(mActivity,reason, permissions, new Callable<Map<String, String[]>>() {
			@Override
			public void call(Map<String, String[]> param) {
				// A null or empty result is treated like a refusal, and startup continues without
				// asking the system.
				if (param != null && param.size() > 0) {
					String[] agreeList = param.get("AGREE");
					// The system permission request is made only when the tip reports at least one
					// agreed permission under "AGREE".
					if (agreeList.length > 0) {
						PermissionUtil.requestPermission(mActivity, PermissionUtil.CODE_READ_PHONE_STATE,ResUtil.getString(mActivity,"lt_request_permission_msg"),0,new PermissionUtil.PermissionGrant() {

							@Override
							public void onPermissionGranted(int requestCode) {
								afterRequestPermission();
							}

						}, new PermissionUtil.PermissionDenied() {
							@Override
							public boolean onPermissionDenied(int requestCode) {
								// A denial still continues startup, the same as a grant.
								afterRequestPermission();
								return true;
							}
						});
					} else {
						afterRequestPermission();
					}
				}else {
					afterRequestPermission();
				}

			}
		});

	}

	/**
	 * Depends on mActivity and mChannelNo, which initSDk sets. initConfig reports back through
	 * onConfigSDK later, while savePreConfig and the version check run right away without waiting
	 * for it.
	 */
	private void afterRequestPermission() {
		// 获取游戏配置，内置悬浮窗
		SdkConfigManager.getInstanse().initConfig(mActivity, new Callable<Integer>() {

			@Override
			public void call(Integer result) {
				onConfigSDK(result);
			}
		});
		savePreConfig();
		if (!mChannelNo.startsWith("31")) {
			CheckAndUpdateProtocolUtil.getInstance().checkVersion(mActivity);
		}
	}

	// 最后一步初始化
	public void onConfigSDK(final int result) {
		// Posts to the UI thread so the dialog and plugin setup run there, whichever thread
		// delivered the result.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Result codes other than success and invalid do nothing here.
				if (result == SdkConfigManager.STATUS_SUCCESS) {
					switchTest();
					//check过之后如果需要劫持则连接代理
					checkIp();
					//获取地区
					PhoneUtil.getArea();
					//获取违规性应用列表
					getAppInfoConfig();
					PlugManager.getInstance().initOnActivity(mActivity);
					// setChanged must come first, or Observable ignores notifyObservers; the
					// observers are the services PritatixSDK built with this object.
					setChanged();
					//通知观察者到这里已初始化完成
					notifyObservers();
				} else if (result == SdkConfigManager.STATUS_INVALID) {
					// 包体异常
					if (mCallback != null) {
						mCallback.call(false);
					}
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 结束");
					// The dialog cannot be cancelled, so confirming, which kills the process, is
					// its only way out.
					final AlertDialog packageAbnormalDialog = new AlertDialog.Builder(mActivity)
							.setTitle(ResUtil.getString(mActivity, "lt_package_abnormal_text"))
							.setMessage(ResUtil.getString(mActivity, "lt_package_abnormal_msg")).setCancelable(false)
							.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//强制结束进程
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).show();
				}
			}
		});
	}

	private void switchTest() {
		// The default log endpoint is used only when the config supplies none; test mode below
		// overwrites it anyway.
		String logMonitor = SdkConfigManager.getInstanse().getLogmonitorUrl(); {
			// 设置log上传地址
			if (logMonitor == null) {
				String logMonitorUrl = "https://logmonitor.sdkvendor.example";
				SdkConfigManager.getInstanse().setLogmonitorUrl(logMonitorUrl);
			}
		}

		String type = PropertiesUtil.getPropertiesValue("pritatixEnv");
		// Only the exact value "test" swaps all five endpoints to test hosts; any other value
		// leaves the configured ones.
		if (!TextUtils.isEmpty(type) && "test".equals(type)) {
			String loingUrl = "https://testlogin.sdkvendor.example";
			String payUrl = "https://testpay.sdkvendor.example";
			String accountUrl = "https://testmember.sdkvendor.example";
			String kernelUrl = "https://testkernel.sdkvendor.example";
			String logmonitorUrl = "https://testlogmonitor.sdkvendor.example";
			SdkConfigManager.getInstanse().setLoginUrl(loingUrl);
			SdkConfigManager.getInstanse().setPayUrl(payUrl);
			SdkConfigManager.getInstanse().setAccountUrl(accountUrl);
			SdkConfigManager.getInstanse().setKernelUrl(kernelUrl);
			SdkConfigManager.getInstanse().setLogmonitorUrl(logmonitorUrl);
		}
	}

	private void checkIp() {
		Map<String, Object> configMap = SdkConfigManager.getInstanse().getPlugConfig("ipCheck");
		// String.valueOf turns a missing key into "null", which fails the "1" check, so the hook
		// stays off.
		String isNeedCheck = String.valueOf(configMap.get("isNeedCheck"));
		if (!PreCheck.isAnyBlankOrNull(isNeedCheck) && "1".equals(isNeedCheck)) {
			if (!this.mChannelNo.startsWith("31")) {
				SocketHooker.getInstance().setContext(mActivity);
				SocketHooker.getInstance().Run();
			}
		}
	}

	/***
	 * 获取违规性应用配置
	 */
	private void getAppInfoConfig() {
		try {
			// The stored date is compared with today's compact date string; a blank or older date
			// triggers a fresh download.
			String localInfoDate = String.valueOf(SharedPreferencesUtil.get(mActivity, "violation_app_info_file", "violation_app_info_date", ""));
			if (PreCheck.isAnyBlank(localInfoDate) || !DateUtil.getDateStrCompact(new Date()).equals(localInfoDate)) {
				// The try block covers only the synchronous part; exceptions thrown later inside
				// this callback are not caught by it.
				HttpUtils.asyncGet("https://prophet.sdkvendor.example/upload/sdk_config.json", "", new Callable<String>() {
					@Override
					public void call(String action) {
						// A response carrying that network-error text counts as a failure, and the
						// existing cache is kept.
						if (!PreCheck.isAnyBlank(action) && !action.contains("网络请求异常，请稍后重试")) {
							Map<String, String> result;
							//转换接口返回值
							result = JsonUtil.getInstance().fromJson(action, Map.class);
							if (result == null) {
								return;
							}

							// 当天日期
							String today = DateUtil.getDateStrCompact(new Date());
							// The list and its date are saved only after parsing succeeds, so a
							// bad response leads to another download on the next start.
							SharedPreferencesUtil.put(mActivity, "violation_app_info_file", "violation_app_info_list", action);
							SharedPreferencesUtil.put(mActivity, "violation_app_info_file", "violation_app_info_date", today);
							SdkConfigManager.getInstanse().setAppInfo(result);

						} else {
							BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取违规性应用列表配置失败");
						}
					}
				});
			} else {
				// On a same-day hit the cached JSON is parsed again, and parse errors fall into
				// the catch below.
				String appInfoListStr = String.valueOf(SharedPreferencesUtil.get(mActivity, "violation_app_info_file", "violation_app_info_list", ""));
				//转换接口返回值
				Map<String, String> result = JsonUtil.getInstance().fromJson(appInfoListStr, Map.class);
				SdkConfigManager.getInstanse().setAppInfo(result);
			}
		} catch (Exception e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取违规性应用列表配置异常");
			e.printStackTrace();
		}
	}

	public void savePreConfig() {
		SharedPreferencesUtil.put(mActivity, "preConfig", "language",
				PhoneUtil.getLanguage(mActivity));
	}

	@Override
	public void registerCallBack(String message, IPritaTixCallback iPritaTixCallback) {
		// Forwards only the message; the callback argument is not used here or in the other
		// forwarding methods.
		PlugManager.getInstance().register(message);
	}

	@Override
	public void loginCallBack(String message, IPritaTixCallback iPritaTixCallback) {
		PlugManager.getInstance().login(message);
	}

	@Override
	public void payCallBack(String message, IPritaTixCallback iPritaTixCallback) {
		PlugManager.getInstance().pay(message);
	}

	@Override
	public void logoutCallBack(String message, IPritaTixCallback iPritaTixCallback) {
		PlugManager.getInstance().logout(message);
	}

	/**
	 * Cancel and quit events are accepted but do nothing.
	 */
	@Override
	public void cancelCallBack(String message, IPritaTixCallback iPritaTixCallback) {

	}

	@Override
	public void quitCallBack(String message, IPritaTixCallback iPritaTixCallback) {

	}
}
