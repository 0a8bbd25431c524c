/*
 * Connects Facebook login to the channel base class. init creates a CallbackManager, resolves the
 * login-verify URL and registers a login callback on the shared LoginManager. Because the login
 * result arrives through onActivityResult and is forwarded to that manager, init must run before
 * doSdkLogin. A successful login fills mLoginUser with the Facebook user id and token. When
 * mAction is BIND_ACTION, a check-bind message goes to the base handler; otherwise the token goes
 * through loginVerify. Switch and bind log out of any current Facebook profile, set mAction, then
 * log in again.
 */
package com.pritatix.sdk.channel.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Arrays;
import java.util.Map;

public class FacebookSdkUser extends ChannelSdkBase {
    /**
     * Key looked up among the configured URL APIs; if it is absent or empty, init falls back to a
     * fixed verify path.
     */
    private static final String LOGIN_VERIFY_API = "facebookLoginVerify";
    private CallbackManager mCallbackManager;
    /**
     * Static, so setLoginType affects every instance, even one created later, and isFastLogin
     * reports it.
     */
    private static boolean isFast  = true;

    public FacebookSdkUser(Activity activity, String channelName) {
        super(activity, channelName);
    }

    @Override
    public void init(Callable<Boolean> callback) {
        mResponseType = 1;
        mChannelType = 2;
        // Created before registerCallback and before any onActivityResult, which forwards to it.
        mCallbackManager = CallbackManager.Factory.create();
        if(SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API)!=null) {
            mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API);
        }
        if(TextUtils.isEmpty(mLoginVerifyUrl)) {
            mLoginVerifyUrl = "/login/phoneLoginVerify/facebookVerifySession.do";
        }
        // Registers on the LoginManager singleton, so every Facebook login result in the app
        // reaches this callback.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken facebookAccessToken = loginResult.getAccessToken();
                        final String facebookUserAccessToken = facebookAccessToken.getToken();
                        final String facebookUserId = facebookAccessToken.getUserId();

                        // A new UserBean replaces the previous one on each success, so
                        // getLoginUser returns the latest login.
                        mLoginUser = new UserBean();
                        mLoginUser.setCid(facebookUserId);
                        mLoginUser.setToken(facebookUserAccessToken);
                        mLoginUser.setChannelType(mChannelType);

                        // 绑定账号时先检查绑定状态，否则走登录校验
                        if(mAction==BIND_ACTION){
                            // Handled by the handler behind obtainMessage with what 10; the bundle
                            // carries the checkBind action, the Facebook user id and channelType.
                            Message message = obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("action","checkBind");
                            bundle.putString("cid",facebookUserId);
                            bundle.putInt("channelType",mChannelType);
                            message.what = 10;
                            message.setData(bundle);
                            message.sendToTarget();
                        }
                        else {
                            // The Facebook access token and the area from PhoneUtil are added to
                            // the base verify params before formatting.
                            Map<String, Object> params = getVerifyParams();
                            params.put("token", facebookUserAccessToken);
                            params.put("area", PhoneUtil.mArea);
                            loginVerify(loginFormat(params), new IChannelLoginData() {
                                @Override
                                public Bundle onLoginVerify(Map<String, String> map) {
                                    // Builds the result bundle from the verify reply: username,
                                    // sid, bind and channelType. A non-empty cookie is first
                                    // copied into the map under token.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("username", map.get("username"));
                                    //修改返回的字段
                                    if(!TextUtils.isEmpty(map.get("cookie")))
                                    {
                                        map.put("token",map.get("cookie"));
                                    }
                                    bundle.putString("sid", map.get("sid"));
                                    bundle.putString("bind", map.get("bind"));
                                    bundle.putInt("channelType", mChannelType);
                                    return bundle;
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A user cancel reports code -2; a Facebook error reports -1.
                        loginFailNotify(-2,ResUtil.getString(mActivity,"lt_user_cancel_login_msg"));
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        loginFailNotify(-1,ResUtil.getString(mActivity,"lt_login_auth_fail_msg"));
                    }
                }
        );

        // Logs out any cached Facebook profile at init, so the next login starts without a current
        // profile.
        if (Profile.getCurrentProfile() != null) {
            LoginManager.getInstance().logOut();
        }

        // Reports true as soon as registration is done; no network call has happened yet.
        if(callback!=null) {
            callback.call(true);
        }
    }

    @Override
    public void doSdkLogin(IPritaTixCallback callback) {
        // A null callback keeps the one stored earlier.
        if(callback!=null){
            mIPritaTixCallback = callback;
        }
        // Opens the Facebook login asking only for public_profile. The outcome comes back through
        // onActivityResult to the callback registered in init.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));

    }

    @Override
    public void doSdkPay(String background, IPritaTixCallback callback) {
        mIPritaTixCallback = callback;
        generateOrder(payFormat(getPayParams(background)), new IChannelPayData() {
            @Override
            public Bundle onGenerateOrder(Map<String, String> resultMap) {

                Bundle bundle = new Bundle();

                return bundle;
            }
        });
    }


    @Override
    public void doChannelPay(Bundle resultData) {

    }

    @Override
    public void doSdkLogout(IPritaTixCallback callback) {
        if(callback!=null){
            mIPritaTixCallback = callback;
        }
        LoginManager.getInstance().logOut();
        mLoginUser = null;
    }

    @Override
    public void doSdkQuit(IPritaTixCallback callback) {
        this.mIPritaTixCallback = callback;
        // Message 8 is handled by the base handler, which replies through the stored callback.
        mHandler.sendEmptyMessage(8);
    }

    @Override
    public void doSdkSwitchAccount(IPritaTixCallback callback) {
        // Logs out only when a profile exists. mAction is set before login so onSuccess picks the
        // login or bind branch.
        if (Profile.getCurrentProfile() != null) {
            doSdkLogout(callback);
        }
        mAction = LOGIN_ACTION;
        doSdkLogin(callback);
    }

    @Override
    public void doSdkBindAccount(IPritaTixCallback callback) {
        if (Profile.getCurrentProfile() != null) {
            doSdkLogout(callback);
        }
        mAction = BIND_ACTION;
        doSdkLogin(callback);
    }




    public void finish() {

    }


    @Override
    public UserBean getLoginUser() {
        // The nickname is refreshed from the current Facebook profile on each call.
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            mLoginUser.setNickName(profile.getName());
        }
        return mLoginUser;
    }

    @Override
    public boolean isFastLogin() {
        return isFast;
    }

    public static void setLoginType(boolean isFastLogin)
    {
        isFast = isFastLogin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the registered FacebookCallback never fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    public void onResume(IPritaTixCallback callback) {

    }

}
