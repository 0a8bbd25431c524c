/*
 * Routes the game's SDK calls (login, pay, logout, reports, activity lifecycle) to channel SDK
 * objects that are loaded by reflection from the channel names given to the constructor. The
 * channels are built only when the observed Observable notifies update(). Each channel is stored
 * under its capitalized name, and the last one built becomes the current channel. When a channel
 * reports fast login, one IPritatixLite helper is created and takes over login, logout, register
 * and account pages. A login requested before update() ran is remembered and replayed once
 * initialization finishes.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.IPritatixLite;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ActivateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ChannelService extends BaseService implements Observer {
	
	/**
	 * Minimum gap in milliseconds between two accepted login calls; a call that arrives sooner is
	 * dropped.
	 */
	private static final int FAST_CLICK_DELAY_TIME=1000;
	
	private ChannelSdkBase mChannelSdkBase = null;

	private CallBackService mCallBackService;
	/**
	 * True only when the last onResume found a current channel; update() uses it to resume newly
	 * built channels that missed the activity's resume.
	 */
	private boolean isOnResume = false;
	/**
	 * Set when login arrives before the service is initialized, so that update() can replay it.
	 */
	private boolean isStartLogin = false;
	private long lastLoginClickTime = 0;
	private ActivateDialog activateDialog; //激活窗口类
	private IPritatixLite mPritatixServiceLite;      // 提供快速登录方法
	
	/**
	 * Trimmed, non-empty channel names, kept in constructor order; this order decides which
	 * channel ends up current.
	 */
	private List<String> mChannels = new ArrayList<String>();
	/**
	 * Keys are normalized with the first letter upper case and the rest lower case, for example
	 * "HUAWEI" and "huawei" both become "Huawei".
	 */
	private Map<String,ChannelSdkBase> mChannelMap;
	
	public ChannelService(String[] channels, Observable observable, CallBackService callBackService) {
		super();
		if (channels != null) {
			for (String channel : channels) {
				if (!TextUtils.isEmpty(channel.trim())) {
					this.mChannels.add(channel.trim());
				}
			}
		}
		// Registration happens here, but no channel object exists until the observable notifies,
		// so calls made before then find no current channel.
		observable.addObserver(this);
		this.mCallBackService = callBackService;

		mChannelMap = new HashMap<String, ChannelSdkBase>();
	}
	
	
	@Override
	public void initSDK(final Activity activity, IPritaTixCallback mIPritaTixCallback, Callable<Boolean> callable) {
		super.initSDK(activity, mIPritaTixCallback, callable);
		// 游戏再次初始化（新的Activity）时，渠道和 Lite 服务改用新的上下文和回调
		for (ChannelSdkBase channel : mChannelMap.values()) {
			channel.setPritaTixCallback(mIPritaTixCallback);
			resetChannelContext(channel);
		}
		if (mPritatixServiceLite != null) {
			mPritatixServiceLite.init(activity, mIPritaTixCallback, mCallBackService);
		}
	}

	@Override
	public void setChannel(String channelKey) {
		// Normalizes the key the same way as the map keys. An unknown key sets the current channel
		// to null, and an empty key makes substring throw.
		String key = channelKey.substring(0, 1).toUpperCase() + channelKey.substring(1).toLowerCase();
		mChannelSdkBase = mChannelMap.get(key);
	}
	
	/**
	 * 重新设置渠道SDK的上下文
	 * @param channel
	 */
	public void resetChannelContext(ChannelSdkBase channel){
		channel.changeContext(mActivity);
	}
	
	
	/**
	 * Looks up the key as given without normalizing it, so callers must pass the capitalized form,
	 * e.g. "Huawei".
	 */
	public ChannelSdkBase getChannel(String channelType){
		return mChannelMap.get(channelType);
	}
	

	@Override
	public void update(Observable observable, Object data) {
		
		for (String channel : mChannels) {
			try {
				String SDKName = channel.substring(0, 1).toUpperCase() + channel.substring(1).toLowerCase();
				// Returns null when the class cannot be loaded or constructed, and that channel is
				// then skipped.
				ChannelSdkBase base = createChannelInstance(SDKName);
				if(base != null){
					base.setCallBackService(mCallBackService);
					base.setPritaTixCallback(mIPritaTixCallback);
					mChannelMap.put(SDKName, base);
					// Every channel that is built successfully replaces the current one, so after
					// the loop the last loadable name in mChannels is current.
					mChannelSdkBase = base;
					mChannelSdkBase.init(mCallback);
					// Catches up a channel created after the activity resumed while no channel
					// existed to receive it.
					if (!isOnResume) {
						mChannelSdkBase.onResume();
					}
					
					// The Lite service is created at most once, by the first fast-login channel;
					// later channels reuse it.
					if( mChannelSdkBase.isFastLogin() && mPritatixServiceLite == null ){
						Class<?> clazz = Class.forName(ResId.clazz.pritatix_service_lite);
						mPritatixServiceLite = (IPritatixLite) clazz.newInstance();
						mPritatixServiceLite.init(mActivity, mIPritaTixCallback, mCallBackService);
					}
					
					mChannelSdkBase.setGlobalNotificationListener(mGlobalCallback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mPritatixServiceLite != null) {
			// The Lite service receives the map only after all channels are built, so it sees
			// every loaded channel.
			mPritatixServiceLite.setChannelMap(mChannelMap);
		}
        // Marked initialized even when no channel could be built; a login made after this with no
        // channel is then silently dropped.
        isServiceInit = true;
        if( isStartLogin ){
            // 补发初始化前点击的登录，不受防连点间隔限制
            lastLoginClickTime = 0;
            login(mIPritaTixCallback);
        }
	}

    /**
     * 创建渠道SDK的对象
     * @return 渠道SDK基类
     */
    private ChannelSdkBase createChannelInstance(String SDKName) {

        // For example "Huawei" resolves to com.pritatix.sdk.channel.huawei.HuaweiSdkUser, which
        // must have a constructor taking (Activity, String).
        String clsName = "com.pritatix.sdk.channel." + SDKName.toLowerCase() + "." + SDKName +"SdkUser";
        ChannelSdkBase result = null;
        try {
            result = (ChannelSdkBase) Class.forName(clsName).getConstructor(Activity.class, String.class).newInstance(mActivity, SDKName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	@Override
	public void login(IPritaTixCallback mIPritaTixCallback) {
        // Example: a call at 5000 ms followed by one at 5600 ms gives 600 < 1000, so the second
        // call is ignored. The timestamp is set even when the call is only queued.
        if(System.currentTimeMillis() - lastLoginClickTime < FAST_CLICK_DELAY_TIME){
            return;
        }
        lastLoginClickTime = System.currentTimeMillis();
		// A null argument keeps the previously stored callback, but doSdkLogin below receives the
		// argument itself, not the field.
		if (mIPritaTixCallback != null) {
			this.mIPritaTixCallback = mIPritaTixCallback;
		}

		if( mChannelSdkBase != null ){
				// A fast-login channel goes through the Lite service when it exists; otherwise,
				// including a fast-login channel with no Lite, the channel logs in directly.
				if( mChannelSdkBase.isFastLogin() && mPritatixServiceLite != null ){
					mPritatixServiceLite.login();
				}else{
					mChannelSdkBase.doSdkLogin(mIPritaTixCallback);
				}
		}else{
            // 渠道尚未初始化完成时，等初始化后再登录
            if( !isServiceInit ){
                isStartLogin = true;
            }
		}
	}
	
	@Override
	public void pritatixLogin(IPritaTixCallback mIPritaTixCallback) {
		if (mIPritaTixCallback != null) {
			this.mIPritaTixCallback = mIPritaTixCallback;
		}
		if(mPritatixServiceLite !=null){
			mPritatixServiceLite.pritatixLogin();
		}
	}

	@Override
	public void fastRegister(IPritaTixCallback mIPritaTixCallback) {
		
		if (mIPritaTixCallback != null) {
			this.mIPritaTixCallback = mIPritaTixCallback;
		}
		if(mPritatixServiceLite !=null){
			mPritatixServiceLite.fastLogin();
		}
	}

	@Override
	public void register(IPritaTixCallback callback) {
		if(mPritatixServiceLite !=null){
			mPritatixServiceLite.openSdkActivity(ChannelConstant.PAGE_REGISTER);
		}
	}

    @Override
    public void findPwd(IPritaTixCallback callback) {
		if(mPritatixServiceLite !=null){
			mPritatixServiceLite.openSdkActivity(ChannelConstant.PAGE_FINDPWD);
		}
    }
	
	@Override
	public void qqLogin(IPritaTixCallback callback) {
	    if( mChannelSdkBase != null ){
			// The progress dialog's cancel listener does nothing, and nothing in this class
			// dismisses the dialog.
			ProgressUtil.show(mActivity, ResUtil.getString(mActivity, ResId.string.lt_hint_text), ResUtil.getString(mActivity, ResId.string.lt_wait_login_msg), new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {}});
	    	mChannelSdkBase.doSdkQqLogin(callback);
	    }
	}
	
	@Override
	public void wxLogin(IPritaTixCallback callback) {
		if( mChannelSdkBase != null ){
			ProgressUtil.show(mActivity, ResUtil.getString(mActivity, ResId.string.lt_hint_text), ResUtil.getString(mActivity, ResId.string.lt_wait_login_msg), new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {}});
			mChannelSdkBase.doSdkWxLogin(callback);
		}
	}

    @Override
    public void pay(String ext, IPritaTixCallback mIPritaTixCallback) {
		if (mIPritaTixCallback != null) {
			this.mIPritaTixCallback = mIPritaTixCallback;
		}

		if (mChannelSdkBase != null) {
			// 代付渠道只用于本次支付，当前渠道不变；代付渠道未加载时由当前渠道支付
			ChannelSdkBase payChannel = mChannelSdkBase;
			String key = mChannelSdkBase.getPayProxy();
			// Example: if the current channel's pay proxy is "Alipay" and "Alipay" is in the map,
			// that channel takes this payment.
			if(!TextUtils.isEmpty(key) && mChannelMap.get(key) != null){
				payChannel = mChannelMap.get(key);
			}
			payChannel.doSdkPay(ext, mIPritaTixCallback);
		}
    }

	@Override
	public boolean logout(IPritaTixCallback callback) {
		if(mChannelSdkBase != null){
			// For a fast-login channel with no Lite service, nothing is logged out, yet true is
			// still returned.
			if( mChannelSdkBase.isFastLogin() ){
				if( mPritatixServiceLite !=null ){
					mPritatixServiceLite.logout();
				}
			}else {
				mChannelSdkBase.doSdkLogout(callback);
			}
		}
		return true;
	}
	
	@Override
	public boolean quit(IPritaTixCallback callback) {
		if (mChannelSdkBase != null) {
			mChannelSdkBase.doSdkQuit(callback);
		}
		return true;
	}

	@Override
	public void switchAccount(IPritaTixCallback mIPritaTixCallback) {
		// Returns before storing the callback, so with no channel the previous callback stays.
		if( mChannelSdkBase == null ){
			return;
		}
		if (mIPritaTixCallback != null) {
			this.mIPritaTixCallback = mIPritaTixCallback;
		}
		mChannelSdkBase.doSdkSwitchAccount(mIPritaTixCallback);
	}

	@Override
	public void switchAccount(String code, IPritaTixCallback callback) {
		// The code argument is ignored.
		this.switchAccount(callback);
	}

	
	@Override
	public void bindAccount(IPritaTixCallback mIPritaTixCallback) {
		if (mIPritaTixCallback != null) {
			this.mIPritaTixCallback = mIPritaTixCallback;
		}
		// Binding needs both a current channel and the Lite service.
		if (mChannelSdkBase != null && mPritatixServiceLite != null) {
			mChannelSdkBase.doSdkBindAccount(mIPritaTixCallback);
		}
	}

	@Override
	public void accountCenter(IPritaTixCallback mIPritaTixCallback) {
		// The Lite account center opens even without a channel; when a channel exists, its own
		// account center is opened as well.
		if(mPritatixServiceLite !=null){
			mPritatixServiceLite.accountCenter();
		}
		if( mChannelSdkBase == null ){
			return;
		}
		if (mIPritaTixCallback != null) {
			this.mIPritaTixCallback = mIPritaTixCallback;
		}
		mChannelSdkBase.doSdkAccountCenter();
	}
	
	@Override
	public void unbindAccount(IPritaTixCallback callback) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the current channel receives lifecycle events; other channels in the map do not.
		if (mChannelSdkBase != null) {
			 mChannelSdkBase.onResume();
			isOnResume = true;
		} else {
			isOnResume = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mChannelSdkBase != null) {
			 mChannelSdkBase.onPause();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (mChannelSdkBase != null) {
		     mChannelSdkBase.onRestart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mChannelSdkBase != null) {
		    mChannelSdkBase.onStop();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mChannelSdkBase != null) {
		     mChannelSdkBase.onStart();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mChannelSdkBase != null) {
			mChannelSdkBase.onDestroy();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mChannelSdkBase != null) {
			 mChannelSdkBase.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mChannelSdkBase != null) {
		     mChannelSdkBase.onActivityResult(requestCode, resultCode, data);
		}
		// The Lite service also receives activity results, in addition to the current channel.
		if ( mPritatixServiceLite != null ){
			mPritatixServiceLite.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mChannelSdkBase != null) {
			mChannelSdkBase.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		if (mChannelSdkBase != null) {
			mChannelSdkBase.dispatchTouchEvent(ev);
		}
	}

	@Override
	public void helper(String type, String extraType, String extraInfo, IPritaTixCallback callback){
	    // Aihelp takes priority over Sobot; when neither plug is supported, a toast is shown.
	    if( PlugManager.getInstance().isPlugSupport("Aihelp") ){
            PlugManager.getInstance().getToolPlug("Aihelp", mActivity).start(mActivity, null, null);
        }else if( PlugManager.getInstance().isPlugSupport("Sobot") ){
            PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, null);
        }else{
            Toast.makeText(mActivity, "暂未接入客服工具~", Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	public void connect(String key, Callable<Integer> callable) {
		// Without the Lite service, connect does nothing and the current channel is left
		// unchanged.
		if (mPritatixServiceLite == null) {
			return;
		}
		String SDKName = key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase();
		// Replaces the current channel before checking it, so an unknown key leaves no current
		// channel for later calls.
		mChannelSdkBase = mChannelMap.get(SDKName);
		if( mChannelSdkBase == null ){
			Toast.makeText(mActivity, ResUtil.getString(mActivity, ResId.string.lt_login_fail_msg), Toast.LENGTH_SHORT).show();
		}else{
			mPritatixServiceLite.setConnectCallback(callable);
			UserBean userBean = mPritatixServiceLite.getLoginUser();
			if (userBean != null) {
				// 当前账号已绑定该渠道时切换账号，否则进行绑定
				if(!TextUtils.isEmpty(userBean.getBind()) && userBean.getBind().contains(String.valueOf(mChannelSdkBase.getChannelType()))){
                    switchAccount(mIPritaTixCallback);
				}else{
                    bindAccount(mIPritaTixCallback);
				}
            }else{
                // With no logged-in user, the call falls back to switching accounts.
                switchAccount(mIPritaTixCallback);
			}
		}
	}
	
	@Override
	public void disconnect(String key, Callable<Integer> callable) {
		String SDKName = key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase();
		// Also replaces the current channel; the callable receives 0 only when the channel was
		// found.
		mChannelSdkBase = mChannelMap.get(SDKName);
		if(mChannelSdkBase !=null) {
			mChannelSdkBase.doSdkLogout(null);
            callable.call(0);
		}
	}
	
	@Override
	public void getChannelExtInfo(String key,String type, Callable<String> callable) {
		String SDKName = key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase();
		// Unlike connect and disconnect, this leaves the current channel unchanged.
		if(mChannelMap.get(SDKName)!=null) {
			mChannelMap.get(SDKName).getChannelExtInfo(type,callable);
		}
	}

	@Override
	public void getPayOrderStatus(String orderId, Callable<String> callable) {
		// Without the Lite service, the order status query falls back to the base implementation.
		if( mPritatixServiceLite != null ){
			mPritatixServiceLite.getPayOrderStatus(orderId, callable);
		}else{
			super.getPayOrderStatus(orderId, callable);
		}
	}

	@Override
	public void activate(IPritaTixCallback callback){
		if (mChannelSdkBase == null) {
			return;
		}
		// 快速登录渠道的登录账号由 Lite 服务保存
		UserBean userBean = mChannelSdkBase.isFastLogin() && mPritatixServiceLite != null ? mPritatixServiceLite.getLoginUser() : mChannelSdkBase.getLoginUser();
		// The dialog is built once with the first callback; callbacks from later calls are not
		// passed to it.
		if(activateDialog == null){
			activateDialog = new ActivateDialog(mActivity,callback);
		}
		activateDialog.setUserBean(userBean);
		activateDialog.showActivatePage();
	}

	@Override
	public void loginReport(String roleInfo, IPritaTixCallback callBack){
		if(mChannelSdkBase !=null){
			// Role reports reach only the current channel and are skipped when none is set.
			mChannelSdkBase.loginReport(roleInfo);
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "loginReport params=" + roleInfo);
		}
	}

	@Override
	public void createRoleReport(String roleInfo, IPritaTixCallback callBack){
		if(mChannelSdkBase !=null){
			mChannelSdkBase.createRoleReport(roleInfo);
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "createRoleReport params=" + roleInfo);
		}
	}

	@Override
	public void levelUpReport(String roleInfo, IPritaTixCallback callBack){
		if(mChannelSdkBase !=null){
			mChannelSdkBase.levelUpReport(roleInfo);
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "levelUpReport params=" + roleInfo);
		}
	}

	@Override
	public void loginNotify(String retStr) {
		if (mChannelSdkBase == null) {
			return ;
		}
		UserBean userBean = null;
		try{
			// Malformed JSON is caught here, leaving userBean null.
			userBean = new Gson().fromJson(retStr, UserBean.class);
		}catch ( Exception e ){
			e.printStackTrace();
		}
		if( userBean == null ){
			// Code -3 covers input that could not be parsed or that Gson mapped to null.
			mChannelSdkBase.loginFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
			return;
		}
		if( BaseConstantUtil.STATUS_SUCCESS.equals(userBean.getStatus()) ){
			// On success the channel receives the token, status and userId in a Bundle.
			Bundle bundle = new Bundle();
			bundle.putString("token", userBean.getToken());
			bundle.putString("status", userBean.getStatus());
			bundle.putString("userId",userBean.getUserId());
			mChannelSdkBase.loginSuccessNotify(bundle);
		}else{
			// On failure the parsed status is passed on as the failure code.
			mChannelSdkBase.loginFailNotify(userBean.getStatus(), "登录失败");
		}
	}
}
