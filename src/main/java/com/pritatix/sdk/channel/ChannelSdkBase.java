/*
 * Runs a channel's login and payment flow against a server and reports each outcome to the game.
 * Login results go through loginVerify and handlerLoginResult; order requests go through
 * generateOrder and PayThread; finished payments are pushed by payNotify2Server and doPayNotify,
 * which retry and keep an encrypted local copy for re-sending. Worker threads never call the game
 * directly: they post Messages with numbered what codes to mHandler, or to the static
 * mPritatixHandler on fast-login paths, and handleMessage builds the JSON result beans and invokes
 * IPritaTixCallback and CallBackService. Subclasses supply init, login, logout, pay and quit, and
 * fill the IChannelLoginData and IChannelPayData hooks. The static isPaying flag and mLastPayTime
 * are shared by every instance, and the current order fields are written while parameters are
 * built and read later when the success bean is assembled.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.BaseIntBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.GuideType;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.FileLogUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.SignUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.PrivacyPolicyDialog;
import com.pritatix.sdk.view.RealNameAuthorityDialog;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Subclasses call the helpers here, such as getVerifyParams, getPayParams, loginVerify and
 * generateOrder, and report results through the notify methods. The handler then turns each result
 * into the callback the game sees.
 */
public abstract class ChannelSdkBase {

    /**
     * Values for mAction. doSdkBindAccount sets BIND_ACTION and doSdkSwitchAccount sets
     * LOGIN_ACTION just before they call doSdkLogin. PAY_ACTION is never assigned inside this
     * class.
     */
    public static final int LOGIN_ACTION = 0;
    public static final int BIND_ACTION = 1;
    public static final int PAY_ACTION = 2;
    /**
     * Static, so it is shared by all channel instances. generateOrder sets it to true. Handler
     * cases 4, 5 and 6 and setIsPaying clear it. Together with mLastPayTime it drops repeated
     * order requests that arrive inside mPayTimeout.
     */
    protected static boolean isPaying = false;
    protected int mAction = LOGIN_ACTION;
    protected Activity mActivity;
    protected int mChannelType;
    protected String mChannelNo;
    protected String mChannelName;
    protected String mGame;
    protected String mGameName;
    /**
     * At 0, generateOrder goes straight to a new order request. Any other value first re-pushes a
     * cached, unfinished pay notification. At 2, payNotify2Server also runs channelBalanceQuery
     * when nothing is cached.
     */
    protected int mPayNotifyType = 0;
    protected UserBean mLoginUser;
    protected IPritaTixCallback mIPritaTixCallback;
    protected CallBackService mCallBackService;

    protected String mLoginVerifyUrl;
    protected String mPayNotifyUrl;
    protected String mPayOrderUrl;
    protected Callable<Object> mGlobalCallback;
    /**
     * At 0, login and order failures take their code from the bean's type field. Any other value
     * maps the status through ResUtil.getErrorcodeString and enables the special fast-login status
     * codes in handlerLoginResult.
     */
    protected int mResponseType = 0;

    /**
     * Built in the constructor as channelNo_game_order.txt, so channel "31" and game "g" give
     * "31_g_order.txt". The file holds the DES-encrypted pending pay notification until
     * doPayNotify or the cancel path deletes it.
     */
    private String mOrderSaveFileName;
    /**
     * The order number of the current payment. It is set from the order response in PayThread or
     * restored from the cache file, then copied into the success bean and the cache JSON.
     */
    protected String mPritatixNo;
    /**
     * The integer amount as text, written by getPayParams and getPayForeignParams and restored
     * from the cache on a re-push.
     */
    protected String mAmount;
    private String mCurrency;
    protected String mGameOrder;
    /**
     * Static, in milliseconds since the epoch. It is updated only when generateOrder lets a
     * request through.
     */
    private static long mLastPayTime;
    /**
     * The debounce window in milliseconds. With 10000, a second generateOrder call less than ten
     * seconds after the last accepted one is ignored while isPaying is still true.
     */
    protected int mPayTimeout = 10000;
    /**
     * Static receiver used instead of mHandler when isFastLogin() is true. It also takes the
     * special status messages 10, 15 and 16 from handlerLoginResult.
     */
    private static Handler mPritatixHandler;
    protected String mPayProxy;
    /**
     * True when the game property is numeric and at least 10000. It switches response parsing to
     * the data field, the order-sign formula, and payFormat to the query-string form.
     */
    private boolean isJysChannel = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so every
     * case below runs on that thread. setHandler can replace it, and then this switch no longer
     * runs.
     */
    protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultMsg;
            Bundle bundle;
            String status;
            PayBackBean payBackBean;
            // Message codes: 0 login success, 2 login failure, 3 order created, 4 order request
            // failed, 5 payment success, 6 payment failure or cancel, 7 logout, 8 quit, 13 toast
            // text, 14 restart login.
            switch (msg.what) {
                case 0:
                    ProgressUtil.dismiss();
                    bundle = msg.getData();
                    // The user is created lazily because a successful logout (case 7) sets it to
                    // null, and the next login must still have an object to fill.
                    if(mLoginUser == null) {
                        mLoginUser = new UserBean();
                    }

                    String userId = bundle.getString("userId");

                    // The default NON_EXECUTE means no real-name step. Any other value shows the
                    // ID dialog instead of finishing the login. The dialog's cancel path removes
                    // this key and re-sends code 0, so that second pass takes the else branch.
                    String guideRealName = bundle.getString("guideRealName", GuideType.NON_EXECUTE.getType());

                    if(!GuideType.NON_EXECUTE.getType().equals(guideRealName)) {
                        bindIdCard(userId, mGame, mChannelNo, bundle);
                    } else {
                        mLoginUser.setUserId(userId);
                        // The sid is given the same value as the user id.
                        mLoginUser.setSid(userId);
                        mLoginUser.setToken(bundle.getString("token"));
                        mLoginUser.setGame(mGame);
                        mLoginUser.setChannelNo(mChannelNo);
                        mLoginUser.setShowProtocol(bundle.getString("showProtocol"));
                        // The subclass hook runs before the result bean is built and before any
                        // callback fires.
                        onLoginSuccess(bundle);

                        LoginBackBean loginSuccessBean = new LoginBackBean();
                        String adult = bundle.getString("adult");
                        if(!TextUtils.isEmpty(adult)) {
                            mLoginUser.setAdult(adult);
                            loginSuccessBean.setAdult(adult);
                        }
                        String age = bundle.getString("age");
                        if(!TextUtils.isEmpty(age)) {
                            loginSuccessBean.setAge(age);
                        }
                        loginSuccessBean.setToken(bundle.getString("token"));
                        loginSuccessBean.setGame(mGame);
                        loginSuccessBean.setChannelNo(mChannelNo);
                        loginSuccessBean.setUserId(bundle.getString("userId"));
                        loginSuccessBean.setStatus(bundle.getString("status"));
                        // A missing type becomes an empty string rather than null, so the JSON
                        // always carries the key.
                        loginSuccessBean.setType(bundle.getString("type", ""));
                        loginSuccessBean.setMemo(ResUtil.getString(mActivity, ResId.string.lt_login_success_msg));

                        String resultData = loginSuccessBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);

                        // Status "9" is handed to the game callback at once, filtered. This skips
                        // the privacy-policy step, the CallBackService call and the app-info
                        // report. handlerLoginResult puts the server's type into this key on its
                        // two "9" branches.
                        if("9".equals(bundle.getString("status"))) {
                            if(mIPritaTixCallback != null) {
                                mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(resultData));
                            }
                            return;
                        }

                        showUserLicenseAndDoAfterLogin(mLoginUser, resultData);
                    }
                    break;
                // Login failure: a missing status defaults to "2" and a missing memo to a fixed
                // default text. The memo is shown as a toast, and the unfiltered JSON goes to the
                // game.
                case 2:
                    ProgressUtil.dismiss();
                    bundle = msg.getData();
                    onLoginFail(bundle);
                    status = bundle.getString("status", "2");
                    String memo = bundle.getString("memo", "登录失败");
                    LoginBackBean loginFailBean = new LoginBackBean();
                    loginFailBean.setStatus(status);
                    loginFailBean.setMemo(memo);
                    String resultData = loginFailBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    Toast.makeText(mActivity, memo, Toast.LENGTH_LONG).show();
                    if(mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginCallBack(resultData);
                    }
                    break;
                // Order created. isOutAppPay defaults to "0", which hands the bundle (the
                // onGenerateOrder result plus pritatixNo) to doChannelPay. Any other value goes to
                // outAppPayNotify2Server. The pay tip is dismissed after either one.
                case 3:
                    bundle = msg.getData();
                    if("0".equals(bundle.getString("isOutAppPay", "0"))) {
                        doChannelPay(bundle);
                    } else {
                        String pritatixNo = bundle.getString("pritatixNo");
                        String productId = bundle.getString("productId");
                        outAppPayNotify2Server(productId, pritatixNo);
                    }
                    ProgressUtil.dismissPayTip();
                    break;
                // Order request failed. The numeric code from payFailNotify(int, String) arrives
                // in arg1 and is appended to the text: message "x" with arg1 -3 gives "x:-3", and
                // a missing message gives "null:-3".
                case 4:
                    ProgressUtil.dismissPayTip();
                    bundle = msg.getData();
                    payBackBean = new PayBackBean();
                    payBackBean.setStatus("2");
                    payBackBean.setResultMsg(bundle.getString("resultMsg") + ":" + msg.arg1);
                    resultData = payBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    if(mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(resultData);
                    }
                    isPaying = false;
                    break;
                // Payment success. The bean takes its number, amount, currency and order from the
                // fields, not from the bundle. The bundle only supplies reportData and is passed
                // to onPaySuccess.
                case 5:
                    ProgressUtil.dismissPayTip();
                    bundle = msg.getData();
                    onPaySuccess(bundle);

                    payBackBean = new PayBackBean();
                    payBackBean.setStatus("1");
                    payBackBean.setPritatixNo(mPritatixNo);
                    payBackBean.setMoney(mAmount);
                    payBackBean.setCurrency(mCurrency);
                    payBackBean.setGameOrder(mGameOrder);

                    // Only for game "cave" and only when the amount or the order number is blank.
                    // It falls back to the SharedPreferences value "orderCache", read as
                    // number&amount. For example, "A1&600" gives pritatixNo A1 and money 600. A
                    // value with fewer than two parts changes nothing.
                    if((PreCheck.isAnyBlank(mAmount) || PreCheck.isAnyBlank(mPritatixNo)) && "cave".equals(mGame)) {
                        String result = (String) SharedPreferencesUtil.get(mActivity, "orderCache", "");
                        if(!PreCheck.isAnyBlank(result)) {
                            String[] resultArr = result.split("&");
                            if(resultArr.length > 1) {
                                payBackBean.setPritatixNo(resultArr[0]);
                                payBackBean.setMoney(resultArr[1]);
                            }
                        }
                    }

                    payBackBean.setResultMsg(ResUtil.getString(mActivity, ResId.string.lt_pay_success_msg));
                    resultData = payBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);

                    if(mCallBackService != null) {
                        String extInfo = bundle.getString("reportData");
                        String additionInfo;
                        if(TextUtils.isEmpty(extInfo)) {
                            additionInfo = resultData;
                        } else {
                            // Splices two JSON object strings together. Every "}" in resultData
                            // becomes ",", and extInfo loses its first character. For example,
                            // {"status":"1"} and {"k":"v"} become {"status":"1","k":"v"}.
                            additionInfo = resultData.replace("}",",") + extInfo.substring(1);
                        }
                        // The service receives the merged text, while the game callback below
                        // receives only resultData, so both are notified.
                        mCallBackService.payCallBack(additionInfo, mIPritaTixCallback);
                    }

                    if(mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(resultData);
                    }
                    isPaying = false;
                    break;
                // Payment failure or cancel. The server's message is used when the bundle has one;
                // otherwise a default failure text. paySuccessNotify-style empty messages from the
                // dialog's cancel button land here with no text.
                case 6:
                    ProgressUtil.dismissPayTip();
                    bundle = msg.getData();
                    if(bundle != null && !TextUtils.isEmpty(bundle.getString("resultMsg"))) {
                        resultMsg = bundle.getString("resultMsg");
                    } else {
                        resultMsg = ResUtil.getString(mActivity, ResId.string.lt_pay_fail_msg);
                    }
                    payBackBean = new PayBackBean();
                    payBackBean.setStatus("2");
                    payBackBean.setResultMsg(resultMsg);
                    resultData = payBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    if(mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(resultData);
                    }
                    isPaying = false;
                    break;
                // Logout. A missing status means "1" and a missing memo uses the logout success
                // text. Only status "1" clears mLoginUser, so a failed logout keeps the session.
                case 7:
                    ProgressUtil.dismiss();
                    LoginBackBean logoutBean = new LoginBackBean();
                    bundle = msg.getData();
                    if(bundle != null && !TextUtils.isEmpty(bundle.getString("status"))){
                        logoutBean.setStatus(bundle.getString("status"));
                    }else{
                        logoutBean.setStatus("1");
                    }
                    if(bundle != null && !TextUtils.isEmpty(bundle.getString("memo"))){
                        logoutBean.setMemo(bundle.getString("memo"));
                    }else{
                        logoutBean.setMemo(ResUtil.getString(mActivity, ResId.string.lt_logout_success_msg));
                    }
                    if("1".equals(logoutBean.getStatus())) {
                        mLoginUser = null;
                    }
                    resultData = logoutBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    if(mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginOutCallBack(resultData);
                    }
                    break;
                // Quit uses the same defaults as logout but changes no state.
                case 8:
                    LoginBackBean quitBean = new LoginBackBean();
                    bundle = msg.getData();
                    if(bundle != null && !TextUtils.isEmpty(bundle.getString("status"))){
                        quitBean.setStatus(bundle.getString("status"));
                    }else{
                        quitBean.setStatus("1");
                    }
                    if(bundle != null && !TextUtils.isEmpty(bundle.getString("memo"))){
                        quitBean.setMemo(bundle.getString("memo"));
                    }else{
                        quitBean.setMemo(ResUtil.getString(mActivity, ResId.string.lt_quit_success_msg));
                    }
                    resultData = quitBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                    if(mIPritaTixCallback != null) {
                        mIPritaTixCallback.quitCallBack(resultData);
                    }
                    break;
                // Shows msg.obj as a short toast. bindIdCard uses it for binding errors while its
                // dialog stays open.
                case 13:
                    Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                // After a successful ID binding the whole login runs again with the current
                // callback, so the server returns a fresh result that no longer asks for real-name
                // guidance.
                case 14:
                    doSdkLogin(mIPritaTixCallback);
                    break;
            }
        }
    };

    /**
     * Channels whose number starts with "31" skip the privacy step. Otherwise, if no local
     * agreement is stored, showProtocol "2" skips the dialog and any other value shows it. Cancel
     * reports the refusal and then ends the process, while agree stores the agreement and
     * continues.
     */
    private void showUserLicenseAndDoAfterLogin(final UserBean loginUser, final String resultData) {
        if (mChannelNo.startsWith("31")) {
            finalAfterLoginSuccess(loginUser, resultData);
        } else {
            if (!SdkConfigManager.getInstanse().isPrivacyPolicyExist(mActivity, "protocol_exist_file", "protocol_exist_type")) {
                if (!PreCheck.isAnyBlank(loginUser.getShowProtocol()) && loginUser.getShowProtocol().equals("2")) {
                    finalAfterLoginSuccess(loginUser, resultData);
                } else {
                    PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(mActivity, true);
                    privacyPolicyDialog.show(3, new Callable() {
                        @Override
                        public void call(Object o) {
                            if ("cancel".equals(String.valueOf(o))) {
                                SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(loginUser, false, "2", "1", new Callable() {
                                    @Override
                                    public void call(Object o) {
                                        mActivity.finish();
                                        // The exit happens inside the report's callback, so the
                                        // process ends only once that report calls back.
                                        System.exit(0);
                                    }
                                });
                            } else {
                                SdkConfigManager.getInstanse().addAgreePrivacyPolicy(mActivity, "protocol_exist_file", "protocol_exist_type");
                                finalAfterLoginSuccess(loginUser, resultData);
                            }
                        }
                    });
                }
            } else {
                finalAfterLoginSuccess(loginUser, resultData);
            }
        }
    }

    /**
     * Reports the privacy permission once. If the channel is not a "31" channel and the record
     * file is not marked, it sends the report and marks the file in the callback, so later logins
     * skip it. CallBackService gets the raw JSON, the game gets the filtered JSON, and app info is
     * reported last.
     */
    private void finalAfterLoginSuccess(UserBean loginUser, String resultData) {
        if (!mChannelNo.startsWith("31") && !SdkConfigManager.getInstanse().isPrivacyPolicyReport("PrivacyPolicyData.txt")) {
            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(mLoginUser, false, "1", "2", new Callable() {
                @Override
                public void call(Object o) {
                    SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("PrivacyPolicyData.txt");
                }
            });
        }
        if (mCallBackService != null) {
            mCallBackService.loginCallBack(resultData, mIPritaTixCallback);
        }
        if (mIPritaTixCallback != null) {
            mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().
                    loginCallBackFilter(resultData));
        }
        SdkConfigManager.getInstanse().reportAppInfo(mActivity, loginUser);
    }

    /**
     * Only the Activity changes. Dialogs, toasts and resource lookups then use the new one, while
     * mHandler keeps its original Looper.
     */
    public void changeContext(Activity activity) {
        mActivity = activity;
    }


    /**
     * Reads channel, game, game name and pay proxy from properties, and the three API paths from
     * SdkConfigManager. Only the pay-order path has a fixed fallback; the login-verify and
     * pay-notify paths stay empty if they are not configured.
     */
    public ChannelSdkBase(Activity activity, String channelName) {
        mActivity = activity;
        this.mChannelName = channelName;
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mPayProxy = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_PAY_PROXY);
        mLoginVerifyUrl =  SdkConfigManager.getInstanse().getUrlApi("loginVerify");
        mPayOrderUrl =  SdkConfigManager.getInstanse().getUrlApi("payOrder");
        if(TextUtils.isEmpty(mPayOrderUrl)) {
            mPayOrderUrl = "/terrace/notify_back!payRecord.action";
        }
        mPayNotifyUrl =  SdkConfigManager.getInstanse().getUrlApi("payNotify");
        mOrderSaveFileName = mChannelNo + "_" + mGame + "_order.txt";
        // The numeric check guards parseInt. Game "10001" sets the flag, while "999" or "abc"
        // leave it false.
        if(PreCheck.isNum(mGame) && Integer.parseInt(mGame) >= 10000) {
            isJysChannel = true;
        }
    }

    public abstract void init(Callable<Boolean> callable);

    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    /**
     * Returning true sends login Messages to mPritatixHandler (when it is set) through
     * obtainMessage. It also adds serial and media to the verify parameters.
     */
    public boolean isFastLogin() {
        return false;
    }

    public abstract void doSdkLogin(IPritaTixCallback callback);

    public void doSdkAccountCenter() { }

    public void onRestart() { }

    public void onResume() { }

    public void onNewIntent(Intent intent) { }

    public void onPause() { }

    public void onStop() { }

    public void onStart() { }

    public abstract void doSdkLogout(IPritaTixCallback callback);

    public abstract void doSdkPay(String gameParams, IPritaTixCallback callback);

    /**
     * A map-based payment entry that does nothing unless a subclass overrides it.
     */
    public void doSdkPay(Map payParams) {};
    /**
     * Called on mHandler's thread from case 3, with the hook's bundle plus pritatixNo.
     */
    public abstract void doChannelPay(Bundle bundle);

    public abstract void doSdkQuit(IPritaTixCallback callback);

    public void doSdkWxLogin(IPritaTixCallback callback) { }

    public void doSdkQqLogin(IPritaTixCallback callback) { }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    // 设置是否正在支付
    public void setIsPaying(boolean isPaying) {
        // Writes the static flag, so it affects the debounce in generateOrder for every instance.
        ChannelSdkBase.isPaying = isPaying;
    }

    public void  dispatchTouchEvent(MotionEvent ev) { }

    public void getChannelExtInfo(String type,Callable<String>  callback) { }

    //1.登录验证
    public void loginVerify(final String params, final IChannelLoginData channelLoginData) {
        // Posts to the login base URL plus mLoginVerifyUrl without blocking. handlerLoginResult
        // then parses the reply and ends by posting a success, failure or special-status message.
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLoginUrl() + mLoginVerifyUrl, params, new Callable<String>() {
                    @Override
                    public void call(String content) {
                        handlerLoginResult(content, channelLoginData);
                    }
                });
    }

    /**
     * 设置接受游戏方信息回调的service
     * @param callBackService
     */
    public void setCallBackService(CallBackService callBackService) {
        mCallBackService = callBackService;
    }

    /**
     * 全局通知器
     * 当只需要获取当前的信息时，不需要在对应的操作中回调，就可以将当前对象的信息传递给回调者
     * @param callable
     */
    public void setGlobalNotificationListener(Callable<Object> callable) {
        // A null listener is ignored, so the one already set stays in place.
        if(callable != null) {
            mGlobalCallback = callable;
        }
    }

    //2.支付生成订单
    public void generateOrder(final String params, final IChannelPayData channelPayData) {
        // Debounce. If isPaying is true and the last accepted call was at 0, a call at 4000 ms
        // returns silently with the 10000 ms window, while a call at 12000 ms goes ahead and
        // resets the time. When isPaying is false, the call always goes ahead.
        long currentTime = new Date().getTime();
        if(isPaying && currentTime-mLastPayTime < mPayTimeout) {
            return;
        } else {
            mLastPayTime = currentTime;
        }
        // Set before any network work starts. Only handler cases 4, 5 and 6 or setIsPaying clear
        // it.
        isPaying = true;
        // Re-pushes any cached notification first. The callback's "payOrder" means nothing was
        // pending, so a new order starts. If a cached push resolves instead, "consume" arrives and
        // no new order is requested.
        if(mPayNotifyType != 0) {
            payNotify2Server(true, null, null, 3, new Callable() {
                @Override
                public void call(Object obj) {
                    String value = String.valueOf(obj);
                    if("payOrder".equals(value)) {
                        PayThread payThread = new PayThread(params, channelPayData);
                        payThread.start();
                    }
                }
            });
        } else {
            PayThread payThread = new PayThread(params, channelPayData);
            payThread.start();
        }
    }

    /**
     * Runs the order request off the UI thread. Every outcome ends in handler code 3 (order
     * created) or code 4 (failed). The pay tip shown at the start is dismissed there.
     */
    class PayThread extends Thread {

        private String mParams;
        private IChannelPayData mChannelPayData;

        public PayThread(String params, IChannelPayData channelPayData) {
            this.mParams = params;
            this.mChannelPayData = channelPayData;
        }

        @Override
        public void run() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg));
                }
            });
            BaseUtil.logDebugMsg(ConstantUtil.TAG, mParams);
            // A 5000 ms timeout. A null bean covers both a failed request and an unreadable reply,
            // and both are reported as code -3.
            BaseBean baseBean = HttpUtil.httpPostJson(BaseBean.class, SdkConfigManager.getInstanse().getPayUrl() + mPayOrderUrl, mParams, 5000);
            if (baseBean == null) {
                payFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
               return;
            }
            Bundle baseData = null;
            // Either the success constant or the literal "success" counts as success.
            if ((BaseConstantUtil.STATUS_SUCCESS.equals(baseBean.getStatus()) || "success".equals(baseBean.getStatus()))) {
               String message = baseBean.getMessage();
               String data = baseBean.getData();
               // The order JSON comes from data when isJysChannel is true and from message
               // otherwise. Both empty means code -4.
               if (TextUtils.isEmpty(message) && TextUtils.isEmpty(data)) {
                   payFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_order_fail_msg));
                   return;
                }
                Map<String, String> orderMap = null;
                try {
                    if(isJysChannel) {
                        // A parse exception is swallowed and leaves orderMap null, which is
                        // reported as code -4 below.
                        orderMap = new Gson().fromJson(data, Map.class);
                    } else {
                        orderMap = new Gson().fromJson(message, Map.class);
                    }
                } catch (Exception e) {
                }
                if (orderMap == null) {
                    payFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_order_fail_msg));
                    return;
                }
               // The hook converts the order map into channel pay data, and a null result is
               // reported as format error -3. Without a hook an empty bundle is used.
               if(mChannelPayData != null) {
                   baseData = mChannelPayData.onGenerateOrder(orderMap);
                   if(baseData == null) {
                       payFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                       return;
                   }
                } else {
                   baseData = new Bundle();
                }
               // The order number is required. It is stored in the field because the success bean
               // and the cache JSON read it later.
               String pritatixNo = orderMap.get("pritatixNo");
                if(TextUtils.isEmpty(pritatixNo)) {
                    payFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_order_fail_msg));
                    return;
                }
                mPritatixNo = pritatixNo;
                baseData.putString("pritatixNo", pritatixNo);
                Message msg = mHandler.obtainMessage();
                msg.setData(baseData);
               msg.what = 3;
                mHandler.sendMessage(msg);
            } else {
               // The type is parsed as the numeric code. A missing or non-numeric type gives 0.
               if(mResponseType == 0) {
                   int status = 0;
                   try{
                       status = Integer.parseInt(baseBean.getType());
                   } catch (Exception e) {
                   }
                  payFailNotify(status, baseBean.getMessage());
               } else {
                   // The hook receives a map holding only the status, so the channel can react.
                   // Its return value is ignored on this path.
                   Map<String ,String> orderMap = new HashMap<String, String>();
                   orderMap.put("status", baseBean.getStatus());
                   if(mChannelPayData != null) {
                       mChannelPayData.onGenerateOrder(orderMap);
                   }

                   String messageTip = ResUtil.getErrorcodeString(mActivity, baseBean.getStatus());
                   if(TextUtils.isEmpty(messageTip)) {
                      payFailNotify(0, baseBean.getMessage());
                   } else {
                       // The template's "XXX" is replaced by the order text, and the server
                       // message is appended in parentheses. For example, "XXX failed" becomes
                       // "<order text> failed(msg)".
                       messageTip = messageTip.replace("XXX", ResUtil.getString(mActivity, ResId.string.lt_pay_order_text));
                       messageTip += "(" + baseBean.getMessage() + ")";
                      payFailNotify(0, messageTip);
                   }
               }
            }
        }
    }

    /**
     * Always includes channelNo and game. Fast login adds the device serial and the media
     * property.
     */
    public Map<String, Object> getVerifyParams() {
        Map<String, Object> loginParams = new HashMap<String, Object>();
        loginParams.put("channelNo", mChannelNo);
        loginParams.put("game", mGame);
        if(isFastLogin()) {
            loginParams.put("serial", PhoneUtil.getUniqueSerial(mActivity));
            loginParams.put("media", PropertiesUtil.getPropertiesValue("media"));
        }
        return loginParams;
    }

    /**
     * Parses the game's JSON into server order parameters and signs them. It returns null when
     * parsing fails or yields null. As a side effect it sets mAmount, mCurrency and mGameOrder,
     * which the later success bean reads.
     */
    public Map<String, Object> getPayParams(String params) {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        Map<String, Object> map;
        try {
            map = new Gson().fromJson(params, jsonMap.getClass());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if(map == null) {
            return null;
        }
        Map<String, Object> payParams = new HashMap<String, Object>();
        String channelNo = mChannelNo;
        String game = mGame;
        payParams.put("channelNo", channelNo);
        payParams.put("game", game);
        payParams.put("imei", PhoneUtil.getImei(mActivity));
        // serial carries the same IMEI value, and apkMd5 below carries the same apk signature as
        // apkSign.
        payParams.put("serial", PhoneUtil.getImei(mActivity));
        payParams.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
        payParams.put("apkMd5", SdkConfigManager.getInstanse().getApkSign());
        payParams.put("apkSize", ApkUtil.getApkSize(mActivity));
        // The money value is cut to an integer through Double, so 6.99 becomes 6 and "6" stays 6.
        // A missing key gives the text "null", and Double.valueOf rejects it with a
        // NumberFormatException that is not caught here.
        int moneyInt = Double.valueOf(String.valueOf(map.get("money"))).intValue();
        mAmount = String.valueOf(moneyInt);
        payParams.put("amount", moneyInt);
        if (map.get("currency") != null) {
            mCurrency = String.valueOf(map.get("currency"));
        } else {
            mCurrency = "CNY";
        }
        payParams.put("currency", mCurrency);
        String userId = null;
        if(map.get("userId") != null) {
            userId = String.valueOf(map.get("userId"));
        }
        // Falls back to the logged-in user's id when the game passes none.
        if(StringUtil.isEmpty(userId) && mLoginUser != null) {
            payParams.put("userId", mLoginUser.getUserId());
        } else {
            payParams.put("userId", userId);
        }

        // String.valueOf turns a missing user id into the text "null", and that text goes into
        // both sid and the sign.
        String sid = String.valueOf(payParams.get("userId"));
        String orderSign;
        // Two sign formulas. For isJysChannel, sid, amount, channelNo, orderId, game and notifyUri
        // are joined without separators, followed by a fixed suffix. Otherwise the values are
        // joined with "#": channel 31, game g, order o1 and amount 6 give "31#g#o1#6#pritatix"
        // before MD5.
        if(isJysChannel) {
            orderSign = sid + payParams.get("amount") + channelNo + map.get("orderId")
                    + game + map.get("notifyUri") + "&YOUR_JYS_SIGN_KEY";
        } else {
            orderSign = channelNo + "#" + game + "#" + map.get("orderId") + "#" + payParams.get("amount") + "#pritatix";
        }
        payParams.put("sign", MD5Util.getMD5(orderSign));

        payParams.put("sid", sid);

        payParams.put("roleId", StringUtil.isEmpty(String.valueOf(map.get("roleId"))) ? "1" : map.get("roleId"));
        payParams.put("roleName", StringUtil.isEmpty(String.valueOf(map.get("roleName"))) ? "1" : map.get("roleName"));
        payParams.put("gameOrderNo", map.get("orderId"));
        // toString on a missing orderId throws a NullPointerException here.
        mGameOrder = payParams.get("gameOrderNo").toString();
        payParams.put("gameArea", StringUtil.isEmpty(String.valueOf(map.get("zoneId"))) ? "1" : map.get("zoneId"));
        payParams.put("notifyUrl", map.get("notifyUri"));
        payParams.put("productId", map.get("productId"));
        // Game "wd" always gets a fixed product name. Other games use the given name, or the
        // resource default when it is missing or empty.
        if("wd".equals(mGame)){
            payParams.put("productName", "金元宝");
        }else{
            if(map.get("productName") != null && !"".equals(map.get("productName"))){
                payParams.put("productName", map.get("productName"));
            }else{
                payParams.put("productName", ResUtil.getString(mActivity, ResId.string.lt_product_name));
            }

        }

        if (map.get("extInfo") != null && !"".equals(map.get("extInfo"))) {
            String extInfo = String.valueOf(map.get("extInfo"));
            // Escapes each double quote with a backslash, so {"a":1} becomes {\"a\":1}. The text
            // can then sit inside a quoted value.
            extInfo = extInfo.replaceAll("\"", "\\\\\""); // "->\"
            map.put("extInfo", extInfo);
        }
        payParams.put("extInfo", map.get("extInfo"));
        payParams.put("ratio", map.get("ratio"));

        return payParams;
    }

    /**
     * The foreign variant. Currency defaults to HKD, the user id goes only into sid, and the sign
     * also includes sid. Role and area are passed through as they are, and isOutAppPay defaults to
     * "0". It returns null when productId is absent, but only after the order fields have already
     * been updated.
     */
    public Map<String, Object> getPayForeignParams(String params) {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        Map<String, Object> map;
        try {
            map = new Gson().fromJson(params, jsonMap.getClass());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if(map == null) {
            return null;
        }
        Map<String, Object> payParams = new HashMap<String, Object>();
        String channelNo = mChannelNo;
        String game = mGame;
        payParams.put("channelNo", channelNo);
        payParams.put("game", game);
        payParams.put("imei", PhoneUtil.getImei(mActivity));
        payParams.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
        payParams.put("apkSize", ApkUtil.getApkSize(mActivity));
        int moneyInt = Double.valueOf(String.valueOf(map.get("money"))).intValue();
        mAmount = String.valueOf(moneyInt);
        payParams.put("amount", moneyInt);
        if (map.get("currency") != null) {
            mCurrency = String.valueOf(map.get("currency"));
        } else {
            mCurrency = "HKD";
        }
        payParams.put("currency", mCurrency);
        String userId = null;
        if(map.get("userId") != null) {
            userId = String.valueOf(map.get("userId"));
        }
        if(StringUtil.isEmpty(userId) && mLoginUser != null) {
            payParams.put("sid", mLoginUser.getUserId());
        } else {
            payParams.put("sid", userId);
        }

        // For example, channel 31, game g, order o1, amount 6 and sid u1 are joined as
        // "31#g#o1#6#u1#pritatix" before MD5.
        payParams.put("sign", MD5Util.getMD5(channelNo + "#" + game + "#" + map.get("orderId") +
                "#" + payParams.get("amount") + "#" + payParams.get("sid") + "#pritatix"));

        payParams.put("roleId", map.get("roleId"));
        payParams.put("roleName", map.get("roleName"));
        payParams.put("gameOrderNo", map.get("orderId"));
        mGameOrder = payParams.get("gameOrderNo").toString();
        payParams.put("gameArea", map.get("zoneId"));
        payParams.put("notifyUrl", map.get("notifyUri"));


        if (map.get("extInfo") != null && !"".equals(map.get("extInfo"))) {
            String extInfo = String.valueOf(map.get("extInfo"));
            extInfo = extInfo.replaceAll("\"", "\\\\\""); // "->\"
            map.put("extInfo", extInfo);
        }
        payParams.put("extInfo", map.get("extInfo"));
        payParams.put("productName", map.get("productName"));
        Object productId = map.get("productId");
        payParams.put("productId",  productId);
        String isOutAppPay = (String)map.get("isOutAppPay");
        if(PreCheck.isAnyBlank(isOutAppPay)) {
            isOutAppPay = "0";
        }
        payParams.put("isOutAppPay", isOutAppPay);
        if(productId == null) {
            payParams = null;
        }
        return payParams;
    }

   //3.登录验证结果
    public interface IChannelLoginData {
        /**
         * Receives the parsed login map from the server. The returned bundle becomes the login
         * result, and null is reported as format error -3.
         */
        Bundle onLoginVerify(Map<String, String> loginData);
    }

   //4.渠道支付参数处理
   public interface IChannelPayData {
       /**
        * Receives the parsed order map, or a map holding only the status on a failed order. The
        * returned bundle is used only on success.
        */
       Bundle onGenerateOrder(Map<String, String> payMap);
   }

    public UserBean getLoginUser() {
        return mLoginUser;
    }

    //解析登录返回数据
    private void handlerLoginResult(String content, IChannelLoginData loginData) {
        if(PreCheck.isAnyBlank(content)){
            loginFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg));
            return;
        }
        BaseBean baseBean = null;
        try {
            baseBean = JsonUtil.getInstance().fromJson(content, BaseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (baseBean == null) {
            loginFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
            return;
        }
        // The accepted statuses are the success constant, "success" and need-activate. Anything
        // else is handled as a failure in this block.
        if (!(BaseConstantUtil.STATUS_SUCCESS.equals(baseBean.getStatus()) || "success".equals(baseBean.getStatus())||
                BaseConstantUtil.STATUS_NEED_ACTIVATE.equals(baseBean.getStatus()))) {
            if (mResponseType == 0) {
                loginFailNotify(baseBean.getType(), baseBean.getMessage());
            } else {
                // Only when mResponseType is nonzero. Fast-login status 10012 with a user sends
                // code 10 to create an account, 10003 sends code 16, and 70024 decodes the message
                // JSON and sends code 15, all to mPritatixHandler.
                if(isFastLogin() && "10012".equals(baseBean.getStatus()) && mLoginUser != null && mPritatixHandler != null) {
                    Message cacheMsg;
                    Bundle cacheBundle = new Bundle();
                    cacheBundle.putString("action", "create");
                    cacheBundle.putString("cid", mLoginUser.getCid());
                    cacheBundle.putInt("channelType", mLoginUser.getChannelType());
                    cacheMsg = obtainMessage();
                    cacheMsg.what = 10;
                    cacheMsg.setData(cacheBundle);
                    cacheMsg.sendToTarget();
                    return;
                } else if("10003".equals(baseBean.getStatus()) && mPritatixHandler != null){
                	Message cacheMsg = obtainMessage();
                    cacheMsg.what = 16;
                    cacheMsg.sendToTarget();
                    return;
                } else if("70024".equals(baseBean.getStatus()) && mPritatixHandler != null){
                    Map overtimeLoginData = JsonUtil.fromJson(baseBean.getMessage());
                    Bundle bundle = new Bundle();
                    String sid = StringUtil.getString(overtimeLoginData.get("sid"));
                    // Prefers sid and falls back to userId when sid is blank.
                    bundle.putString("userId", PreCheck.isAnyBlank(sid) ? StringUtil.getString(overtimeLoginData.get("userId")) : sid);
                    // The guest flag is set only when priority is "0". A missing channelType or
                    // "0" marks a guest, and any other channelType marks a non-guest.
                    if("0".equals(StringUtil.getString(overtimeLoginData.get("priority")))) {
                        if(overtimeLoginData.get("channelType") == null || "0".equals(StringUtil.getString(overtimeLoginData.get("channelType")))) {
                            bundle.putString("isGuest", "1");
                        } else {
                            bundle.putString("isGuest", "0");
                        }
                    }
                    Message msg = mPritatixHandler.obtainMessage();
                    msg.obj = mChannelName;
                    msg.what = 15;
                    msg.setData(bundle);
                    msg.sendToTarget();
                    return;
                }

                String messageTip = ResUtil.getErrorcodeString(mActivity, baseBean.getStatus());
                if(TextUtils.isEmpty(messageTip)) {
                   loginFailNotify(baseBean.getType(), baseBean.getMessage());
                } else {
                    messageTip = messageTip.replace("XXX", ResUtil.getString(mActivity, ResId.string.lt_login_verify_text));

                    // Status "2" is used. The server message goes in parentheses after the
                    // template, or the status code when there is no message.
                    loginFailNotify("2",TextUtils.isEmpty(baseBean.getMessage()) ? (messageTip + "(" + baseBean.getStatus() + ")") : (messageTip + "(" + baseBean.getMessage() + ")"));
                }
            }
            return;
        }
        String message = baseBean.getMessage();
        String data = baseBean.getData();
        Bundle resultData = null;
        // The payload must be present in message or data. The field it is read from depends on
        // isJysChannel, as in PayThread.
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(data)) {
            loginFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
            return;
        }
        Map<String, String> baseData = null;
        try {
            if(isJysChannel) {
                baseData = new Gson().fromJson(data, Map.class);
            } else {
                baseData = new Gson().fromJson(message, Map.class);
            }
        } catch (Exception e) {
        }
        if (baseData == null) {
            loginFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
            return;
        }
        if (loginData != null) {
            // The hook's bundle is filled further below, so the keys it sets can be overwritten by
            // token, age and the other values.
            resultData = loginData.onLoginVerify(baseData);
            if (resultData == null) {
                loginFailNotify(-3, ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                return;
            }
        } else {
            resultData = new Bundle();
        }
        // A status or type of "9" succeeds at once with the type as status. This skips the token
        // check, and case 0 then hands the result straight to the game.
        if("9".equals(baseBean.getStatus())) {
            resultData.putString("status", baseBean.getType());
            loginSuccessNotify(resultData);
            return;
        }
        if("9".equals(baseBean.getType())) {
            resultData.putString("status", baseBean.getType());
            loginSuccessNotify(resultData);
            return;
        }
         String token = baseData.get("token");
        // Token is required on the normal path, otherwise the failure code is -4.
        if (TextUtils.isEmpty(token)) {
            loginFailNotify(-4, ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
            return;
        }
        resultData.putString("token", token);
        resultData.putString("timestamp", baseData.get("timestamp"));
        // The server's auth value is stored under "adult", which case 0 copies onto the user and
        // the bean.
        resultData.putString("adult", baseData.get("auth"));
        resultData.putString("age", baseData.get("age"));
        resultData.putString("guideRealName", baseData.get("guideRealName"));
        resultData.putString("showProtocol", baseData.get("showProtocol"));
        if(mResponseType != 0) {
            resultData.putString("priority", String.valueOf(baseData.get("priority")));
        }
        // isJysChannel passes the server status through. With mResponseType 0 only type "1"
        // succeeds and anything else fails with -5. With any other mResponseType, the type is
        // used, or "1" when the type is empty.
        if(isJysChannel) {
            resultData.putString("status", baseBean.getStatus());
            loginSuccessNotify(resultData);
        } else {
            if (mResponseType == 0) {
                if ("1".equals(baseBean.getType())) {
                    resultData.putString("status", TextUtils.isEmpty(baseBean.getType()) ? "1" : baseBean.getType());
                    loginSuccessNotify(resultData);
                } else {
                    loginFailNotify(-5, ResUtil.getString(mActivity, ResId.string.lt_login_error_msg));
                }
            } else {
                resultData.putString("status", TextUtils.isEmpty(baseBean.getType()) ? "1" : baseBean.getType());
                loginSuccessNotify(resultData);
            }
        }
	}

    /**
     * Shows the real-name dialog through a fragment transaction that allows state loss. Cancel
     * either continues the login or fails it. Submit posts the ID on a background thread and
     * either shows an error toast with the dialog still open, or closes it and restarts the login.
     */
    public void bindIdCard(final String userId, final String game, final String channelNo, final Bundle loginData) {
        final String guideType = loginData.getString("guideRealName", "");
        final RealNameAuthorityDialog dialog = RealNameAuthorityDialog.getInstance();
        FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
        transaction.add(dialog, "realNameDialog");
        transaction.commitAllowingStateLoss();
        dialog.setEventListener(new RealNameAuthorityDialog.OnEventListener() {

            @Override
            public void onCancel() {
                // With GUIDE type, the login continues: the key is removed and the same bundle is
                // sent again as code 0, which completes normally. Otherwise an empty code 2 fails
                // the login with the default status "2" and memo.
                if(GuideType.GUIDE.getType().equals(guideType)) {
                    Message msg = mHandler.obtainMessage(0);
                    loginData.remove("guideRealName");
                    msg.setData(loginData);
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onSubmit(final String realName, final String idCard) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The sign covers the fixed key string, channel, game, ID, name and user
                        // id. Only the name and ID are URI-encoded in the body.
                        String sign = SignUtil.genSign("pritatix", channelNo, game, idCard, realName, userId);
                        String postData = "sid=" + userId + "&channelNo=" + channelNo + "&game=" + game + "&realName=" + Uri.encode(realName) + "&idCard=" + Uri.encode(idCard) + "&token=" + sign;
                        // A 5000 ms timeout. An empty reply, a parse failure or a nonzero status
                        // each show a toast and leave the dialog open so the user can retry.
                        String response = HttpUtil.httpPost("https://member.paysdk.example/sdk/channel/bind_idcard", postData, 5000);
                        Message msg = mHandler.obtainMessage(13);
                        if (TextUtils.isEmpty(response)) {
                            msg.obj = "实名认证失败，请重试";
                            mHandler.sendMessage(msg);
                            return;
                        }
                        BaseIntBean bindResult = null;
                        try {
                            bindResult = JsonUtil.getInstance().fromJson(response, BaseIntBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bindResult == null) {
                            msg.obj = "实名认证失败，请重试（数据解析异常）";
                            mHandler.sendMessage(msg);
                            return;
                        }
                        if (bindResult.getStatus() != 0) {
                            msg.obj = bindResult.getMessage();
                            mHandler.sendMessage(msg);
                            return;
                        }
                        // Status 0 means the binding succeeded. The dialog closes first, then code
                        // 14 reruns doSdkLogin.
                        dialog.dismissAllowingStateLoss();
                        mHandler.sendEmptyMessage(14);
                    }

                }).start();
            }

        });
    }

    public void loginSuccessNotify(Bundle bundle) {
        // Uses obtainMessage, so on fast login the success goes to mPritatixHandler instead of
        // mHandler.
        Message msg = obtainMessage();
        msg.what = 0;
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * The string-status form, used where the server's type is passed through unchanged.
     */
    public void loginFailNotify(String status, String memo){
        Message msg = obtainMessage();
        Bundle loginFailBundle = new Bundle();
        loginFailBundle.putString("status", status);
        loginFailBundle.putString("memo", memo);
        msg.what = 2;
        msg.setData(loginFailBundle);
        msg.sendToTarget();
    }

    /**
     * The numeric form. The code is stored as text, so -3 becomes "-3" in the failure JSON.
     */
    public void loginFailNotify(int status, String memo) {
        Message msg = obtainMessage();
        Bundle loginFailBundle = new Bundle();
        loginFailBundle.putString("status", String.valueOf(status));
        loginFailBundle.putString("memo", memo);
        msg.what = 2;
        msg.setData(loginFailBundle);
        msg.sendToTarget();
    }

    /**
     * Always targets mHandler, even on fast login. Case 6 shows the default text when resultMsg is
     * empty.
     */
    public void payFailNotify(String resultMsg) {
        Message handlerMsg = mHandler.obtainMessage();
        Bundle payFailBundle = new Bundle();
        payFailBundle.putString("resultMsg", resultMsg);
        handlerMsg.what = 6;
        handlerMsg.setData(payFailBundle);
        handlerMsg.sendToTarget();
    }

    /**
     * Hands the global listener a map with cType "outAppPayNotify" and the productId. It does
     * nothing when no listener is set.
     */
    public void outAppPayNotifyGame(String productId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cType", "outAppPayNotify");
        params.put("productId", productId);
        if(mGlobalCallback != null) {
            mGlobalCallback.call(params);
        }
    }

    /**
     * Reached from case 3 for out-of-app payments. This class gives it no body.
     */
    public void outAppPayNotify2Server(String productId, String pritatixNo) {
    }

    protected void onCancelPayNotify() { }

    public void paySuccessNotify() {
        // Sends an empty message, so case 5 finds no reportData and onPaySuccess receives an empty
        // bundle. The success bean is built only from the fields.
        mHandler.sendEmptyMessage(5);
    }

    protected void onPaySuccess(Bundle data) { }

    /**
     * The code travels in arg1 rather than in the bundle. Case 4 appends it to the message text.
     */
    private void payFailNotify(final int status, final String resultMsg) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        msg.what = 4;
        bundle.putString("resultMsg", resultMsg);
        msg.setData(bundle);
        msg.arg1 = status;
        mHandler.sendMessage(msg);
    }

    /**
     * Joins entries as key=value pairs separated by "&" with no URL encoding. The order follows
     * the map's iteration order, so a HashMap gives no fixed order.
     */
    protected String loginFormat(Map<String, Object> params) {
        StringBuffer buffret = new StringBuffer("");
        Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            if (!"".equals(buffret.toString())) {
                buffret.append("&");
            }
            buffret.append(entry.getKey());
            buffret.append("=");
            buffret.append(String.valueOf(entry.getValue()));
        }
        return buffret.toString();
    }

    /**
     * Same form as loginFormat, except roleName and extInfo are URL-encoded as UTF-8. On an
     * exception the partly built string is returned and the error is logged.
     */
    private String payFormatNew(Map<String, Object> params) {
        StringBuffer buffret = new StringBuffer("");
        try {
            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                if (!"".equals(buffret.toString())) {
                    buffret.append("&");
                }
                buffret.append(entry.getKey());
                buffret.append("=");
                if ("roleName".equals(entry.getKey()) || "extInfo".equals(entry.getKey())) {
                    buffret.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
                } else {
                    buffret.append(String.valueOf(entry.getValue()));
                }
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, e.getMessage());
        }
        return buffret.toString();
    }

    /**
     * Without isJysChannel it builds a JSON-like body, e.g. params={"game":"g","amount":"6"}.
     * Every value is quoted, roleName is left out and extInfo is URL-encoded. On an exception a
     * closing quote is added before the final brace.
     */
    protected String payFormat(Map<String, Object> params) {
       if(isJysChannel) {
           return payFormatNew(params);
       }
        StringBuffer buffret = new StringBuffer("params={");
        try {
            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                if ("roleName".equals(entry.getKey())) {
                    continue;
                }
                if (buffret.toString().equals("params={")) {
                    buffret.append("\"");
                } else {
                    buffret.append(",\"");
                }
                buffret.append(entry.getKey());
                buffret.append("\"");
                buffret.append(":\"");
                if ("extInfo".equals(entry.getKey())) {
                    buffret.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
                } else {
                    buffret.append(String.valueOf(entry.getValue()));
                }
                buffret.append("\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
            buffret.append("\"");
        }
        return buffret.append("}").toString();
    }

    protected Message obtainMessage() {
        Message msg;
        // On fast login, obj carries the channel name so the shared handler can tell which channel
        // sent the message.
        if(isFastLogin() && mPritatixHandler != null) {
            msg = mPritatixHandler.obtainMessage();
            msg.obj = mChannelName;
        } else {
            msg = mHandler.obtainMessage();
        }
        return msg;
    }

    /**
     * Sets the action first, so the subclass's doSdkLogin can read mAction during the call.
     */
    public void doSdkBindAccount(IPritaTixCallback callback) {
        mAction = BIND_ACTION;
        doSdkLogin(callback);
    }

    public void doSdkSwitchAccount(IPritaTixCallback callback) {
        mAction = LOGIN_ACTION;
        doSdkLogin(callback);
    }

    /**
     * A report hook that does nothing unless a subclass overrides it. loginReport and
     * levelUpReport below work the same way.
     */
    public void createRoleReport(String data) {}

    public void loginReport(String data) {}

    public void levelUpReport(String data) {}

    /**
     * A modal, non-cancelable dialog shown after a failed push. Confirm re-runs payNotify2Server
     * with three attempts and no params, so the cached file is read again. Cancel runs
     * onCancelPayNotify. For a renewal it also deletes the cache and calls "consume", then code 6
     * fails the payment.
     */
    public void showPayNotifyFailDialog(final boolean isRenew, final Callable callable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(ResUtil.getString(mActivity, ResId.string.lt_hint_text));
        String content = ResUtil.getString(mActivity, ResId.string.lt_ask_pay_try_again_msg);
        if(isRenew) {
            content = ResUtil.getString(mActivity, ResId.string.lt_ask_pay_try_again_msg2);
        }
        builder.setMessage(content);
        builder.setCancelable(false);
        builder.setPositiveButton(ResUtil.getString(mActivity, ResId.string.lt_confirm_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payNotify2Server(isRenew, null, null, 3, callable);
            }
        });
        builder.setNegativeButton(ResUtil.getString(mActivity, ResId.string.lt_cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelPayNotify();
                if(isRenew) {
                    FileUtil.deletePritatixFile(mOrderSaveFileName);
                    if(callable != null) {
                        callable.call("consume");
                    }
                }
                mHandler.sendEmptyMessage(6);
            }
        });
        builder.create().show();
    }

    /**
     * Overrides the path read in the constructor. It takes effect from the next loginVerify call.
     */
    public void setLoginVerifyUrl(String loginVerifyUrl) {
        mLoginVerifyUrl = loginVerifyUrl;
    }

    protected void payNotify2Server(String params, String reportData, int times, Callable callable) {
        // Used for a fresh notification, so isRenew is false and a failure shows the first dialog
        // text.
        payNotify2Server(false, params, reportData, times, callable);
    }

    /**
     * With params, it first saves the notification (params, reportData and order fields)
     * DES-encrypted to mOrderSaveFileName, so it can be re-sent. Without params it reloads that
     * file and restores the order fields. The push itself runs on a new thread, with up to times
     * attempts.
     */
    protected void payNotify2Server(final boolean isRenew, String tempParams, String tempReportData, final int times, final Callable callable) {
        final String params;
        final String reportData;
        if(!TextUtils.isEmpty(tempParams)) {
            params = tempParams;
            reportData = tempReportData;
            // Only params and reportData have their quotes escaped. reportData.replace is called,
            // so a null reportData with non-empty params throws a NullPointerException.
            String paramStr = String.format("{\"params\":\"%s\",\"reportData\":\"%s\",\"leitingNo\":\"%s\",\"amount\":\"%s\",\"currency\":\"%s\",\"gameOrder\":\"%s\"}"
                    , params.replace("\"", "\\\""), reportData.replace("\"", "\\\""), mPritatixNo, mAmount, mCurrency, mGameOrder);
            try {
                FileUtil.savePritatixData(DesUtil.encrypt(paramStr, "pritatix"), mOrderSaveFileName);
            } catch (Exception e) {
                e.printStackTrace();
                FileLogUtil.writeLog("pritatixSdk/payLog.txt", String.format("%s %s_%s 保存支付成功订单失败：%s, %s", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, e.getMessage(), params));
            }
            ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg));
        } else {
            String tPar = null;
            String tRep = tempReportData;
            try {
                // An empty cached params value, or any load, decrypt or parse exception, deletes
                // the file. The order fields are restored only when params is present.
                String cacheData = FileUtil.loadPritatixData(mOrderSaveFileName);
                if(!TextUtils.isEmpty(cacheData)) {
                    cacheData = DesUtil.decrypt(cacheData, "pritatix");
                    Map<String, String> cacheMap = new Gson().fromJson(cacheData, Map.class);
                    tPar = cacheMap.get("params");
                    tRep = cacheMap.get("reportData");
                    if(TextUtils.isEmpty(tPar)) {
                        FileUtil.deletePritatixFile(mOrderSaveFileName);
                    } else {
                        mPritatixNo = cacheMap.get("leitingNo");
                        mAmount = cacheMap.get("amount");
                        mCurrency = cacheMap.get("currency");
                        mGameOrder = cacheMap.get("gameOrder");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileUtil.deletePritatixFile(mOrderSaveFileName);
                FileLogUtil.writeLog("pritatixSdk/payLog.txt", String.format("%s %s_%s 获取重推订单异常：%s", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, e.getMessage()));
            }
            params = tPar;
            reportData = tRep;
            // Nothing is pending. Unless mPayNotifyType is 2, "payOrder" is called synchronously
            // on the caller's thread and no thread starts. Type 2 goes on to channelBalanceQuery.
            if(TextUtils.isEmpty(params)) {
                if(mPayNotifyType != 2) {
                    if(callable != null) {
                        callable.call("payOrder");
                    }
                    return;
                } else {
                    ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, ResId.string.lt_wait_query_balance_msg));
                }
            } else {
                ProgressUtil.showPayTip(mActivity, ResUtil.getString(mActivity, ResId.string.lt_wait_no_finish_order_msg));
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String tempParams = params;
                String tempReportData = reportData;
                if(TextUtils.isEmpty(params)) {
                    // A null balance result means nothing to push, so a new order is requested
                    // through "payOrder".
                    Map<String, String> payMap = channelBalanceQuery();
                    if(payMap == null) {
                        if(callable != null) {
                            callable.call("payOrder");
                        }
                        return;
                    } else {
                        tempParams = payMap.get("params");
                        tempReportData = payMap.get("reportData");
                    }
                }
                String tempUrl = SdkConfigManager.getInstanse().getPayUrl() + mPayNotifyUrl;
                boolean result = false;
                // With times 3, doPayNotify runs at most three times and stops at the first true.
                // With times 0 or less the loop does not run, and the failure dialog appears.
                for(int i = times; i > 0; i--) {
                    result = doPayNotify(tempParams, tempUrl, tempReportData, callable);
                    if(result) {
                        break;
                    }
                }
                if(!result) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismissPayTip();
                            showPayNotifyFailDialog(isRenew, callable);
                        }
                    });
                }
            }
        }).start();
    }

    private boolean doPayNotify(String params, String url, String reportData, Callable callable) {
        // Returns false (retry) for no reply, no status, "error", or statuses 20015, 30001 and
        // 70007. Any other outcome sends code 5 or code 6, deletes the cache file and returns
        // true, so it is not pushed again.
        Map resultMap = HttpUtil.httpPostJson(Map.class, url, params, 5000);
        if(resultMap == null) {
            return false;
        }
        String status = (String)resultMap.get(BaseConstantUtil.STATUS);
        if(TextUtils.isEmpty(status) || "error".equals(status)) {
            return false;
        }
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // A final failure from the server. Its message and status are attached only when a message
        // exists, so case 6 otherwise shows the default text. The failure is logged to file and to
        // the exception report.
        if(!"success".equals(status) && !BaseConstantUtil.STATUS_SUCCESS.equals(status)) {
            if("20015".equals(status) || "30001".equals(status) || "70007".equals(status)) {
                return false;
            }
            msg.what = 6;
            String message = (String)resultMap.get("message");
            if(message != null) {
                bundle.putString("resultMsg", message);
                bundle.putString("status", status);
                msg.setData(bundle);
            }
            String failLog = String.format("%s %s_%s 充值推送失败：%s, %s, %s", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), mChannelNo, mGame, status, message, params);
            FileLogUtil.writeLog("pritatixSdk/payLog.txt", failLog);
            ExceptionReportUtil.saveLog(failLog);
            // "consume" is called on this worker thread before the handler processes the message.
            if(callable != null) {
                callable.call("consume");
            }
        } else {
            if(!TextUtils.isEmpty(reportData)) {
                bundle.putString("reportData", reportData);
            }
            // These keys are for onPaySuccess. Case 5 builds its bean from the fields and reads
            // only reportData from the bundle.
            bundle.putString("currency", mCurrency);
            bundle.putString("gameOrder", mGameOrder);
            bundle.putString("money", mAmount);
            bundle.putString("pritatixNo", mPritatixNo);
            // The same "cave" fallback as in case 5, applied to the bundle values here.
            if((PreCheck.isAnyBlank(mAmount) || PreCheck.isAnyBlank(mPritatixNo)) && "cave".equals(mGame)) {
                String result = (String) SharedPreferencesUtil.get(mActivity, "orderCache", "");
                if(!PreCheck.isAnyBlank(result)) {
                    String[] resultArr = result.split("&");
                    if(resultArr.length > 1) {
                        bundle.putString("pritatixNo", resultArr[0]);
                        bundle.putString("money", resultArr[1]);
                    }
                }
            }
            msg.what = 5;
            msg.setData(bundle);
            if(callable != null) {
                callable.call("consume");
            }
        }
        mHandler.sendMessage(msg);
        // Deleted only after a definite server answer. Retried false results keep the file for the
        // dialog's retry.
        FileUtil.deletePritatixFile(mOrderSaveFileName);
        return true;
    }

    public String getPayProxy() {
        return mPayProxy;
    }

    public int getChannelType() {
        return mChannelType;
    }

    protected Map<String,String> channelBalanceQuery() {
        // Returning null means no balance to push. A subclass that returns a map must supply
        // "params" and "reportData", which are read only when mPayNotifyType is 2 and no cache
        // exists.
        return null;
    }

    public void setHandler(Handler handler) {
        // Messages already queued on the old handler stay there. Later results go to the new
        // handler, whose own logic replaces the switch above.
        mHandler = handler;
    }

    public static void setPritatixHandler(Handler pritatixHandler) {
        // Static, so it is shared by all instances. Until it is set, fast-login messages fall back
        // to mHandler.
        mPritatixHandler = pritatixHandler;
    }

    public void onDestroy() {
        if(mHandler != null) {
            // Clears only messages and callbacks queued on mHandler. The static mPritatixHandler
            // is left as it is.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called from case 0 before the result bean is built and before any callback fires.
     */
    public void onLoginSuccess(Bundle data) {
    }

    /**
     * Called from case 2 before the toast and the game callback.
     */
    public void onLoginFail(Bundle data) {
    }

    public void setPritaTixCallback(IPritaTixCallback iPritaTixCallback) {
        // Read at the time each handler case runs, so a late set still receives results that have
        // not yet been handled.
        mIPritaTixCallback = iPritaTixCallback;
    }

}
