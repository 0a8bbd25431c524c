/*
 * Bridges Twitter sign-in into the shared channel flow that ChannelSdkBase provides. init resolves
 * the verify URL, initializes Twitter and creates the auth client, so it must run before
 * doSdkLogin or onActivityResult. A successful authorization fills mLoginUser, then either posts a
 * bind check to the base handler or sends the token and secret for server verification, depending
 * on mAction. Switch and bind only set mAction and reuse the login path, and activity results must
 * be forwarded for the authorization callback to fire.
 */
package com.pritatix.sdk.channel.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Map;

public class TwitterSdkUser extends ChannelSdkBase {

    /**
     * Key looked up in SdkConfigManager to find the server endpoint that verifies Twitter
     * sessions.
     */
    private static final String LOGIN_VERIFY_API = "twitterLoginVerify";
    /**
     * Created in init and used by doSdkLogin and onActivityResult, so both need init to have run
     * first.
     */
    private TwitterAuthClient mAuthClient;

    /**
     * 初始化渠道相关配置
     *
     * @param activity
     * @see ChannelSdkBase
     */
    public TwitterSdkUser(Activity activity, String channelName) {
        super(activity, channelName);
    }

    @Override
    public void init(final Callable<Boolean> callable) {
        mResponseType = 1;
        // mChannelType is copied into the UserBean and into every bundle built below.
        mChannelType = 4;
        // A configured URL takes precedence, and the path below is used only when the lookup gave
        // null or an empty string.
        if (null != SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API)) {
            mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API);
        }
        if (TextUtils.isEmpty(mLoginVerifyUrl)) {
            mLoginVerifyUrl = "/login/phoneLoginVerify/twitterVerifySession.do";
        }
        // The Twitter SDK has to be initialized before a TwitterAuthClient is constructed.
        Twitter.initialize(mActivity);
        mAuthClient = new TwitterAuthClient();
        // Initialization always reports true, and a null callable is allowed.
        if (null != callable) {
            callable.call(true);
        }
    }

    @Override
    public void doSdkLogin(IPritaTixCallback ltCb) {
        // A null callback keeps whichever callback was stored by an earlier call.
        if (null != ltCb) {
            mIPritaTixCallback = ltCb;
        }
        // The result arrives through onActivityResult, which hands it to mAuthClient, and only
        // then does this callback run.
        mAuthClient.authorize(mActivity, new Callback<TwitterSession>() {
            @Override
            public void success(final Result<TwitterSession> result) {
                String token = result.data.getAuthToken().token;
                // The secret is sent for verification but is not stored in mLoginUser.
                String secret = result.data.getAuthToken().secret;
                String cid = String.valueOf(result.data.getUserId());

                mLoginUser = new UserBean();
                mLoginUser.setCid(cid);
                mLoginUser.setToken(token);
                mLoginUser.setChannelType(mChannelType);
                mLoginUser.setNickName(result.data.getUserName());
                // In bind mode no server verification happens; message 10 carries the cid and
                // channel type to the base handler for a bind check.
                if (mAction == BIND_ACTION) {
                    Message msg = obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("action", "checkBind");
                    data.putString("cid", cid);
                    data.putInt("channelType", mChannelType);
                    msg.what = 10;
                    msg.setData(data);
                    msg.sendToTarget();
                } else {
                    //查询token是否有效
                    Map<String, Object> params = getVerifyParams();
                    // The base verify params are extended with the Twitter token, the secret and
                    // the phone area before formatting.
                    params.put("token", token);
                    params.put("secret", secret);
                    params.put("area", PhoneUtil.mArea);
                    loginVerify(loginFormat(params), new IChannelLoginData() {
                        @Override
                        public Bundle onLoginVerify(Map<String, String> params) {
                            Bundle data = new Bundle();
                            data.putString("username", params.get("username"));
                            // A non-empty cookie replaces the token entry in the response map,
                            // while the bundle carries only username, sid, bind and channelType.
                            if (!TextUtils.isEmpty(params.get("cookie")))
                                params.put("token", params.get("cookie"));
                            data.putString("sid", params.get("sid"));
                            data.putString("bind", params.get("bind"));
                            data.putInt("channelType", mChannelType);
                            return data;
                        }
                    });
                }
            }

            @Override
            public void failure(TwitterException exception) {
                // Every authorization failure is reported with code -1 and the localized
                // auth-failure string.
                loginFailNotify(-1, ResUtil.getString(mActivity, "lt_login_auth_fail_msg"));
            }
        });
    }

    @Override
    public void doSdkPay(String cpOrder, IPritaTixCallback ltCb) {
        // Unlike login, a null callback here overwrites the stored one.
        mIPritaTixCallback = ltCb;
        //生成订单
        Map<String, Object> order = getPayParams(cpOrder);
        String jsonOrder = payFormat(order);
        generateOrder(jsonOrder, new IChannelPayData() {
            @Override
            public Bundle onGenerateOrder(Map<String, String> params) {
                Bundle data = new Bundle();
                return data;
            }
        });
    }

    @Override
    public void doSdkLogout(IPritaTixCallback ltCb) {
        if (null != ltCb) {
            mIPritaTixCallback = ltCb;
        }
        // Within this method, logout only drops the cached user and does not touch the Twitter
        // session.
        mLoginUser = null;
    }

    @Override
    public void doSdkQuit(IPritaTixCallback ltCb) {
        mIPritaTixCallback = ltCb;
        // Quit is delegated to the base handler as message 8.
        mHandler.sendEmptyMessage(8);
    }

    @Override
    public void doSdkSwitchAccount(IPritaTixCallback ltCb) {
        // Resets mAction so that a successful authorization takes the verification branch instead
        // of the bind check.
        mAction = LOGIN_ACTION;
        doSdkLogin(ltCb);
    }

    @Override
    public void doSdkBindAccount(IPritaTixCallback ltCb) {
        // mAction stays BIND_ACTION after this call; in this class only doSdkSwitchAccount sets it
        // back.
        mAction = BIND_ACTION;
        doSdkLogin(ltCb);
    }

    /**
     * 处理渠道onDestory
     */
    @Override
    public void onDestroy() {
    }

    /**
     * 是否快速登录
     */
    private static boolean isFast = true;

    @Override
    public boolean isFastLogin() {
        // isFast is static, so setLoginType changes the result for every instance; it defaults to
        // true.
        return isFast;
    }

    public static void setLoginType(boolean fast) {
        isFast = fast;
    }

    public void onResume(IPritaTixCallback ltCb) {
    }

    /**
     * 处理渠道onStop
     */
    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void doChannelPay(Bundle params) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored here.
        if (requestCode == mAuthClient.getRequestCode()) {
            mAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

}
