/*
 * Static entry point that owns the SDK's service objects. Early setup loads properties, local
 * config, plugins and OAID. initSDK repeats that setup if it has not run, records environment
 * values, and then builds a PritatixCommon. It creates up to two services by reflection, passing
 * that object to each, starts the common object and then each service, and picks which service is
 * active. getInstance(String) can switch the active service later.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class PritatixSDK {




	private static IChannelService _instance;
	private static BaseService mPritatixService;
	private static BaseService mChannelService;
	/**
	 * Null until initSDK runs initEnv, so getEnv returns null before that.
	 */
	private static Map<String, String> mSdkEnv;

	private static boolean initFromApplication = false;
	private static boolean initFlag = false;

	/**
	 * Same as passing a null game callback.
	 */
	@Deprecated
	public synchronized static void initSDK(Activity activity) {
		initSDK(activity, null);
	}

	private static void setOiad(Context context) {
		// OAID is fetched only for official channels and the two listed channel codes.
		String channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
		if (BaseUtil.isOfficial(channel)
			|| "130061".equals(channel)
			|| "130065".equals(channel)) {
			PhoneUtil.getOAID(context,new Callable<Object>() {
				@Override
				public void call(Object param) {
					if (param instanceof Map) {
						Map<String,Object> values = (Map<String,Object>)param;
						String oaid = String.valueOf(values.get("oaid"));
						int oaidCode = (int) values.get("oaidCode");
						// Stores both values on SdkConfigManager when the callback delivers a Map;
						// other payloads are ignored.
						SdkConfigManager.getInstanse().setMoaid(oaid);
						SdkConfigManager.getInstanse().setOaidCode(oaidCode);
						BaseUtil.logDebugMsg(ConstantUtil.TAG, "设置oaid为：" + oaid);
					}
				}
			});
		}
	}

	public synchronized static void initPlugAndConfigOnApplication(Context context) {
		PropertiesUtil.defaultProperties(context);
		SdkConfigManager.getInstanse().loadLocalSdkConfig(context);
		PlugManager.getInstance().initOnApplication(context);
		setOiad(context);

		// Set last, so initSDK skips this setup only after it has fully run once.
		initFromApplication = true;
	}

	public synchronized static void initSDK(final Activity activity, final IPritaTixCallback callback) {
		// The init result is dropped by this empty callback.
		initSDK(activity, callback, new Callable<Boolean>() {
			@Override
			public void call(Boolean param) {
			}
		});
	}

	public synchronized static void initSDK(Activity activity, IPritaTixCallback callback, final IPritaTixInitCallback initCallback) {
		initSDK(activity, callback, new Callable<Boolean>() {
			@Override
			public void call(Boolean param) {
				// initCallback must not be null, because it is called when the result arrives.
				initCallback.initCommplete(param);
			}
		});
	}

	public synchronized static void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> directConnectCallback) {
		Log.d(ConstantUtil.TAG, "游戏调用 initSDK 接口");
		if (!initFromApplication) {
			initPlugAndConfigOnApplication(activity);
		}
		initEnv(activity);
		initService(activity, callback, directConnectCallback);
	}

	public static void setGlobalNotificationListener(Callable<Object> receiver) {
		//这里的注册 请注意 有可能是先注册游戏，再初始化sdk。  有可能先初始化渠道sdk，再注册游戏层接收器
		// 也要可能游戏和渠道默认初始化都进行注册
		if (receiver != null) {
			// A receiver registered before initService reaches only PlugManager, since no copy is
			// kept for services created later.
			if (mPritatixService != null) {
				mPritatixService.setGlobalNotificationListener(receiver);
			}

			if (mChannelService != null) {
				mChannelService.setGlobalNotificationListener(receiver);
			}
			PlugManager.getInstance().setGlobalNotificationListener(receiver);
		}
	}

	private static void initService(Activity activity, IPritaTixCallback callback, Callable<Boolean> directConnectCallback) {
		// A new common object is made on every call, but services that already exist keep the one
		// they were built with.
		final PritatixCommon common = new PritatixCommon(directConnectCallback);
		// 获取渠道服务名称

		String channels = PropertiesUtil.getPropertiesValue("channels").trim();
		if (mPritatixService == null) {
			// Failures are swallowed, and the field stays null.
			try {
				Class<?> serviceClass = Class.forName(ResId.clazz.pritatix_service);
				Constructor<?> constructor = serviceClass.getConstructor(java.util.Observable.class, CallBackService.class);
				// The same object is passed as both Observable and CallBackService, so the service
				// hears when onConfigSDK finishes and receives account events.
				mPritatixService = (BaseService) constructor.newInstance(common, common);
			} catch (Exception e) {
			}
		}

		// For example, "pritatix,xyz" becomes ",xyz", which splits into "" and "xyz"; plain
		// "pritatix" leaves an empty string and a null array.
		channels = channels.replace("pritatix", "");
		String[] channelNameArray = null;
		if (!TextUtils.isEmpty(channels)) {
			channelNameArray = channels.split(",");

		}

		if (mChannelService == null) {
			try {
				Class<?> serviceClass = Class.forName(ResId.clazz.channel_service);
				Constructor<?> constructor = serviceClass.getConstructor(String[].class, java.util.Observable.class, CallBackService.class);
				mChannelService = (BaseService) constructor.newInstance(channelNameArray, common, common);
			} catch (Exception e) {
			}
		}
		// The common startup begins before either service's initSDK.
		common.initSDk(activity);
		if (mPritatixService != null) {
			mPritatixService.initSDK(activity, callback, directConnectCallback);
		}
		if (mChannelService != null) {
			mChannelService.initSDK(activity, callback, directConnectCallback);
		}
		// 自身服务存在时优先使用，否则使用渠道服务

		_instance = mPritatixService == null ? mChannelService : mPritatixService;

		initFlag = true;
	}

	private static void initEnv(Context context) {
		mSdkEnv = new HashMap<>();
		mSdkEnv.put("FilesDir", context.getFilesDir().getAbsolutePath());
		mSdkEnv.put("HotfixVersion", PropertiesUtil.getPropertiesValue("hotfixVersion"));
	}

	public static String getEnv(String key) {
		return mSdkEnv == null ? null : mSdkEnv.get(key);
	}

	/**
	 * True only after initSDK has finished and the active service reports itself initialised.
	 */
	public static Boolean getInitFlag() {
		if (initFlag) {
			if (_instance != null) {
				return _instance.isInit();
			}
		}
		return false;
	}

	public static IChannelService getInstance() {
		return _instance;
	}

	/**
	 * @param channelName 要使用的服务
	 * @return 服务示例
	 */
	public static IChannelService getInstance(String channelName) {
		if ("pritatix".equals(channelName)) {
			// This switches even when mPritatixService is null, which leaves no active instance.
			_instance = mPritatixService;
		} else if ("channel".equals(channelName)) {
			// 仅返回渠道服务，不切换当前实例
			return mChannelService;
		} else {
			// Any other name needs a channel service to exist, and makes it the active one.
			mChannelService.setChannel(channelName);
			_instance = mChannelService;
		}
		return _instance;
	}

	/**
	 * Only the active service is destroyed; the other service and the init flags are kept, though
	 * getInitFlag returns false once the instance is cleared.
	 */
	public synchronized static void destroy() {
		if (_instance != null) {
			_instance.destroy();
			_instance = null;
		}
	}

}
