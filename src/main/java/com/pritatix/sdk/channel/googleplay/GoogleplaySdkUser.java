/*
 * Connects the SDK's Google Play channel to Google sign-in and Play Billing. Login starts the
 * Google sign-in activity, and its result either posts a bind check or runs a server login verify
 * with the ID token. Payment first creates an order on the server through generateOrder, then
 * doChannelPay opens the billing flow. The BillingManager listener reports purchases to the server
 * and consumes them. Items whose id ends in ".rew" are saved to shared preferences and announced
 * to the game, then reported later through outAppPayNotify2Server. init must run before login or
 * pay, because it builds the API client and the billing manager that every later call uses.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleplaySdkUser extends ChannelSdkBase {
	/**
	 * Built in init and shared by sign-in, sign-out and the onStart/onStop connect and disconnect
	 * calls.
	 */
	private GoogleApiClient mGoogleApiClient;
	// google登录请求码
	private static int RC_SIGN_IN = 2;
	// 快速注册
	private static boolean isFast=true;
	/**
	 * Key looked up in the SDK config for the login verify path; the default path in init is used
	 * when it is missing or empty.
	 */
	private static final String LOGIN_VERIFY_API="googleplayLoginVerify";// login verify的url变量

	/**
	 * The Activity given to the constructor, kept as a Context for shared-preferences reads and
	 * writes of out-of-app purchases.
	 */
	private Context mCtx;

	/**
	 * Replaced each time initBillingService runs, so callers always reach the manager built for
	 * the current activity.
	 */
	private BillingManager billingManager;

	public GoogleplaySdkUser(Activity activity, String channelName) {
		super(activity, channelName);
		this.mCtx = activity;
	}

	/**
	 * Sets the channel's response, notify and channel types to 1, resolves the server paths, then
	 * builds the Google client and billing service; the callback argument is never called here.
	 */
	@Override
	public void init(final Callable<Boolean> callback) {
		mResponseType = 1;
		mPayNotifyType = 1;
		mChannelType = 1;
		// A configured URL wins; otherwise mLoginVerifyUrl keeps whatever it held, and the next
		// check fills an empty value.
		if (SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null){
			mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API);
		}
		if(TextUtils.isEmpty(mLoginVerifyUrl)){
			mLoginVerifyUrl="/login/phoneLoginVerify/googleplayVerifySession.do";
		}
		if(TextUtils.isEmpty(mPayNotifyUrl)){
			mPayNotifyUrl="/pay/googleplayNotifyBack.do";
		}

		// The client id comes from a string resource and is passed to requestIdToken, so the ID
		// token later read from the account is issued for that id.
		String client_id=ResUtil.getString(mActivity,"google_sign_client_id");
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(client_id)
				.requestEmail()
				.build();
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();

		// Billing is set up last, after the Google client exists.
		initBillingService();
	}

	/**
	 * A new activity needs a new BillingManager, since the manager is built with mActivity.
	 */
	@Override
	public void changeContext(Activity activity) {
		super.changeContext(activity);
		initBillingService();
	}

	private void initBillingService(){
		billingManager = new BillingManager(mActivity,new BillingManager.BillingUpdatesListener(){

			@Override
			public void onPurchasesUpdated(BillingResult resultInfo, List<Purchase> purchases, String loadPayResultFp) {

				// Logged on every callback, success or failure, with the payload that
				// BillingManager passes in.
				BaseUtil.logErrorMsg(ConstantUtil.TAG,"pay success. developerPayload="+loadPayResultFp);

				if (resultInfo.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					//成功
					BaseUtil.logErrorMsg(ConstantUtil.TAG,"============onPurchasesUpdated: "+resultInfo.getResponseCode());
					//解析验证支付数据
					//调用CP服务器，验证收据，提供数据
					try{
						// A null list with an OK code triggers a scan for purchases made outside
						// the app instead of reporting anything.
						if (purchases == null){
							//检查外购订单
							billingManager.checkOutAppPurchase();
							return;
						}
						for (Purchase purchase : purchases) {
							// Returns at the first ".rew" item, so any later purchases in the list
							// are neither reported nor consumed in this call.
							if (onPurchasesOutApp(purchase)){
								//外购积分商品，已保存，等待游戏回调后上报
								return;
							}
							String data = purchase.getSignature();
							String purchaseData = purchase.getOriginalJson();
							if (purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED) {
								String token;
								// The token is the lowercase MD5 of payload, raw signature and the
								// fixed suffix; for payload "P1" and signature "S" it hashes
								// "P1Spritatix". The signature is hashed before it is URL-encoded.
								token = MD5Util.getMD5(loadPayResultFp + data +"pritatix").toLowerCase();
								data = URLEncoder.encode(data,"UTF-8");
								// The JSON embeds purchaseData unquoted as an object, while the
								// encoded signature goes in as a string; the form body carries the
								// same values as fields.
								String json = String.format("{\"purchaseData\":%s,\"dataSignature\":\"%s\"}", purchaseData,data);
								String postBody = "data=" + purchaseData + "&sign=" + data + "&developerPayload=" + loadPayResultFp + "&token=" + token;
								//通知服务器发放游戏道具
								payNotify2Server(postBody, json, 5, null);
							}else{
								//支付未完成
								payFailNotify(ResUtil.getString(mActivity,"lt_pay_fail_msg")+":"+purchase.getPurchaseState());
							}
							//消耗掉商品
							billingManager.consumeAsync(purchase.getPurchaseToken());
						}
					}catch(Exception e){
						e.printStackTrace();
						payFailNotify(ResUtil.getString(mActivity,"lt_pay_fail_msg")+":"+e.getMessage());
					}

				} else {
					//失败
					String msg = ResUtil.getString(mActivity,"lt_pay_fail_msg")+":"+ resultInfo.getResponseCode();
					// Code 7 consumes every in-app purchase before the failure is shown, so the
					// same product can be bought again.
					if (resultInfo.getResponseCode() == 7){
						//商品已拥有，消耗所有内购商品
						billingManager.consumeAllPurchases(BillingClient.SkuType.INAPP);
					}
					Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
					payFailNotify(msg);
				}
			}

			// Parses the purchase JSON and treats a product id ending in ".rew" as an out-of-app
			// item. It stores the whole Purchase as JSON under a key built from the product id,
			// tells the game, and returns true so the caller stops.
			@Override
			public boolean onPurchasesOutApp(Purchase purchase) {
				if (purchase != null){
					Gson gson = new Gson();
					Map purchaseMap = gson.fromJson(purchase.getOriginalJson(),Map.class);
					if (purchaseMap != null && purchaseMap.size() > 0){
						//验证应用内，外购类型
						String productId = (String) purchaseMap.get("productId");
						if (productId.endsWith(".rew")){
							//后缀为.rew的商品判断为积分商品
							//保存purchase信息，并通知游戏
							BaseUtil.logErrorMsg(ConstantUtil.TAG, "=========================>>>检测到有积分商品： "+purchase.getOriginalJson());
							SharedPreferencesUtil.put(mCtx, "google_outapp_order_"+productId,gson.toJson(purchase));
							outAppPayNotifyGame(productId);
							return true;
						}
					}
				}
				return false;
			}

			@Override
			public void onBillingClientSetupFinished() {

			}

			@Override
			public void onConsumeFinished(String token, int result) {

			}
		});
	}

	/**
	 * Counterpart of onPurchasesOutApp. It reloads the stored Purchase by product id and uses the
	 * game's orderId in place of the developer payload, both in the token hash and in the body. It
	 * then reports to the server and consumes, or sends a failure if the item is not in the
	 * purchased state.
	 */
	@Override
	public void outAppPayNotify2Server(String productId, String orderId){
		try {
			Gson gson = new Gson();
			// When nothing is stored, the empty-string default is what gets parsed; any exception
			// from here on ends in payFailNotify.
			Purchase purchase = gson.fromJson((String) SharedPreferencesUtil.get(mCtx, "google_outapp_order_"+productId,""),Purchase.class);
			String data = purchase.getSignature();
			String purchaseData = purchase.getOriginalJson();
			if (purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED) {
				String token;
				token = MD5Util.getMD5(orderId + data +"pritatix").toLowerCase();
				data = URLEncoder.encode(data,"UTF-8");
				String json = String.format("{\"purchaseData\":%s,\"dataSignature\":\"%s\"}", purchaseData,data);
				String postBody = "data=" + purchaseData + "&sign=" + data + "&developerPayload=" + orderId + "&token=" + token;
				//通知服务器发放游戏道具
				payNotify2Server(postBody, json, 5, null);
			}else{
				//支付未完成
				payFailNotify(ResUtil.getString(mActivity,"lt_pay_fail_msg")+":"+purchase.getPurchaseState());
			}
			//消耗掉商品
			billingManager.consumeAsync(purchase.getPurchaseToken());
		}catch (Exception e){
			e.printStackTrace();
			payFailNotify(ResUtil.getString(mActivity,"lt_pay_fail_msg")+":"+e.getMessage());
		}
	}

	/**
	 * A null callback keeps the previous one. The result arrives in onActivityResult under
	 * RC_SIGN_IN, where the progress tip shown here is dismissed.
	 */
	@Override
	public void doSdkLogin(IPritaTixCallback callback) {
		if (callback != null) {
			mIPritaTixCallback = callback;
		}
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
		ProgressUtil.showTip(mActivity,ResUtil.getString(mActivity,"lt_wait_login_msg"));
	}
	/**
	 * After each successful login, purchases made outside the app are checked, so pending ".rew"
	 * items are picked up.
	 */
	@Override
	public void onLoginSuccess(Bundle bundle) {
		//检查是否有积分商品购买
		billingManager.checkOutAppPurchase();
	}


	/**
	 * Entry point for a game payment string. Missing parameters fail at once; otherwise the server
	 * order result decides between the ban-recharge dialog and a Bundle that reaches doChannelPay.
	 */
	@Override
	public void doSdkPay(String info, IPritaTixCallback mIPritaTixCallback) {
		this.mIPritaTixCallback = mIPritaTixCallback;
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用sdk的pay接口");
		final Map<String, Object> paramsMap = getPayForeignParams(info);
		if (null == paramsMap) {
			// 参数错误
			payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg"));
			return;
		}
		final String productId = String.valueOf(paramsMap.get("productId"));
		final String userId = String.valueOf(paramsMap.get("sid"));

		generateOrder(payFormat(paramsMap), new IChannelPayData() {

			@Override
			public Bundle onGenerateOrder(Map<String, String> data) {
				String status = data.get("status");
				// Status "10003" shows the ban-recharge dialog and returns null; its left button
				// opens the SDK helper.
				if (!PreCheck.isAnyBlank(status) && status.equals("10003")) {
					OverseaShowTipDialogManager.getInstanse().showBanRecharge(mActivity, new OverseaShowTipDialogManager.DClickListener() {
						@Override
						public boolean left() {
							PritatixSDK.getInstance().helper("1", "", "", null);
							return false;
						}

						@Override
						public boolean right() {
							return false;
						}
					});
					return null;
				}
				Bundle params = new Bundle();
				params.putString("productId", productId);
				params.putString("userId", userId);
				// Cast directly, so a non-String isOutAppPay value would throw here.
				params.putString("isOutAppPay", (String) paramsMap.get("isOutAppPay"));
				return params;
			}
		});
	}

	/**
	 * Map variant of payment without the ban check or isOutAppPay; paramsMap keys "productId" and
	 * "sid" become the Bundle's productId and userId.
	 */
	@Override
	public void doSdkPay(Map params) {
		final String productId = String.valueOf(params.get("productId"));
		final String userId = String.valueOf(params.get("sid"));

		generateOrder(payFormat(params), new IChannelPayData() {

			@Override
			public Bundle onGenerateOrder(Map<String, String> data) {
				Bundle params = new Bundle();
				params.putString("productId", productId);
				params.putString("userId", userId);
				return params;
			}
		});
	}

	/**
	 * Sign-out needs a connected client, so it registers a one-shot connection callback, connects,
	 * and signs out inside onConnected.
	 */
	@Override
	public void doSdkLogout(IPritaTixCallback callback) {

		if (callback != null) {
			mIPritaTixCallback = callback;
		}
		mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle bundle) {
				// Unregistering first keeps later connects, such as the one in onStart, from
				// signing out again.
				mGoogleApiClient.unregisterConnectionCallbacks(this);
				if (mGoogleApiClient.isConnected()) {
					Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							mLoginUser = null;
						}
					});
					// Disconnect is called right after signOut is queued, not inside its result
					// callback; mLoginUser is cleared only when that result arrives.
					mGoogleApiClient.disconnect();
				}
			}

			@Override
			public void onConnectionSuspended(int i) {
				mGoogleApiClient.unregisterConnectionCallbacks(this);
			}
		});
		mGoogleApiClient.connect();
	}

	/**
	 * Quits by posting message code 8 to this object's handler with the given callback stored.
	 */
	@Override
	public void doSdkQuit(IPritaTixCallback callback) {
		this.mIPritaTixCallback = callback;
		Message msg = obtainMessage();
		msg.what = 8;
		msg.sendToTarget();
	}

	/**
	 * Logout only starts an asynchronous disconnect, while the sign-in intent is launched at once;
	 * mAction is set first so handleSignInResult takes the verify branch.
	 */
	@Override
	public void doSdkSwitchAccount(IPritaTixCallback callback) {
		doSdkLogout(callback);
		mAction = LOGIN_ACTION;
		doSdkLogin(callback);
	}

	/**
	 * Same order as switching account, but BIND_ACTION makes the sign-in result post a bind check
	 * instead of a login verify.
	 */
	@Override
	public void doSdkBindAccount(IPritaTixCallback callback) {
		doSdkLogout(callback);
		mAction = BIND_ACTION;
		doSdkLogin(callback);
	}

	/**
	 * Static flag shared by every instance; setLoginType changes it.
	 */
	@Override
	public boolean isFastLogin() {
		return isFast;
	}


	/**
	 * Receives the Bundle built in onGenerateOrder and starts an in-app purchase for its
	 * productId; userId and pritatixNo go to the billing flow, and any exception becomes a toast
	 * plus pay failure.
	 */
	@Override
	public void doChannelPay(Bundle leilingOrder) {
		try {
			String pritatixNo = leilingOrder.getString("pritatixNo");
			String productId = leilingOrder.getString("productId");
			String userId = leilingOrder.getString("userId");

			billingManager.initiatePurchaseFlow(productId, BillingClient.SkuType.INAPP,userId,pritatixNo);
		}catch (Exception e){
			Toast.makeText(mActivity,ResUtil.getString(mActivity,"lt_pay_error_msg")+"-"+e.getMessage(),Toast.LENGTH_SHORT).show();
			payFailNotify(ResUtil.getString(mActivity, "lt_pay_fail_msg"));
			e.printStackTrace();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are left to the base class.
		if (requestCode == RC_SIGN_IN) {
			ProgressUtil.dismiss();
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}

	private void handleSignInResult(GoogleSignInResult result) {
		// A null or failed result reports login failure with code -1; a success with a null
		// account does nothing.
		if (result==null || !result.isSuccess()) {
			loginFailNotify(-1, ResUtil.getString(mActivity, "lt_login_auth_fail_msg"));
		}else{
			GoogleSignInAccount googleLoginUser=result.getSignInAccount();
			if (googleLoginUser != null) {
				final String cid= googleLoginUser.getId();
				final String token=googleLoginUser.getIdToken();

				mLoginUser = new UserBean();
				mLoginUser.setCid(cid);
				mLoginUser.setToken(token);
				mLoginUser.setChannelType(mChannelType);
				mLoginUser.setNickName(googleLoginUser.getDisplayName());
				// 执行绑定或login verify请求
				if (mAction == BIND_ACTION) {
					// Bind branch sends message 10 with the Google id and channel type instead of
					// contacting the verify server here.
					Message msg = obtainMessage();
					Bundle data = new Bundle();
					data.putString("action", "checkBind");
					data.putString("cid", cid);
					data.putInt("channelType", mChannelType);
					msg.what = 10;
					msg.setData(data);
					msg.sendToTarget();
				} else {
					// Verify parameters get the Google ID token and the area from PhoneUtil before
					// they are formatted and sent.
					Map<String, Object> params = getVerifyParams();
					params.put("token", token);
					params.put("area", PhoneUtil.mArea);
					loginVerify(loginFormat(params), new IChannelLoginData() {
						@Override
						public Bundle onLoginVerify(Map<String, String> data) {
							Bundle params = new Bundle();
							params.putString("username", data.get("username"));
							// A non-empty cookie is copied into the response map's "token" entry;
							// the returned Bundle takes username, sid and bind.
							if (!TextUtils.isEmpty(data.get("cookie"))) {
								data.put("token", data.get("cookie"));
							}
							params.putString("sid", data.get("sid"));
							params.putString("bind", data.get("bind"));
							params.putInt("channelType", mChannelType);
							return params;
						}
					});
				}
			}
		}
	}

	/**
	 * Static, so the choice applies to all instances and to any created later.
	 */
	public static void setLoginType(boolean isFastLogin){
		isFast = isFastLogin;
	}

	/**
	 * Connecting on start and disconnecting on stop keeps the client tied to the activity
	 * lifecycle.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * The billing manager is null if init never ran, hence the check.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingManager != null){
			billingManager.onDestroy();
		}
	}

	/**
	 * Reads product ids from the "productInfo" array and returns their details in the same shape,
	 * or "fail". For {"productInfo":["a","b"]} the result is {"productInfo":[detailsA,detailsB]}.
	 */
	@Override
	public void getChannelExtInfo(String skuArrayStr, final Callable<String> callback) {
		try {
			JSONObject json = new JSONObject(skuArrayStr);
			JSONArray productInfo = json.getJSONArray("productInfo");
			List<String> skuArray = new ArrayList<>();
			for (int i = 0; i < productInfo.length(); i++){
				skuArray.add(productInfo.optString(i));
			}
			billingManager.querySkuDetailsAsync("inapp", skuArray, new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
					if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
						if (callback != null) callback.call("fail");
						return;
					}
					StringBuilder sb = new StringBuilder("[");
					for (SkuDetails sku : skuDetails){
						sb.append(sku.getOriginalJson()).append(",");
					}
					// Removes only a trailing comma, so an empty details list yields "[]".
					if (sb.charAt(sb.length()-1) == ','){
						sb.deleteCharAt(sb.length()-1);
					}
					sb.append("]");
					if (callback != null) callback.call(String.format("{\"%s\":%s}","productInfo",sb.toString()));
				}
			});
		}catch (Exception e){
			e.printStackTrace();
			if (callback != null) callback.call("fail");
		}
	}

}
