/*
 * Runs the client side of the SDK's own account service: password and automatic login, guest and
 * fast registration, third-party binding, account and bind checks, email registration and mails,
 * guest upgrade, game activation, privacy-consent reporting and pay-order status queries. The
 * login, registration and bind flows show a cancellable progress dialog on the caller's thread.
 * Each request is built from a UserBean or a parameter string carrying a CookieUtil-made cookie or
 * key, and is posted on a new background thread through HttpUtil.httpPostJson with a fixed
 * timeout. Handler-based flows report back only through Messages: what 0 is login success with a
 * user Bundle, 2 is failure with status and memo, 9 is a bind result, 10 asks the UI for a
 * follow-up named by the "action" key, and 15 is an area restriction. The simpler calls instead
 * pass a Map or JSON string to a Callable on the worker thread. Successful logins, upgrades and
 * activations are stored through PritatixUserManagerLite.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and keeps no fields of its own. All per-call state lives in the passed
 * UserBean, the Handler and the config and user-manager singletons.
 */
public class PritatixSdkUserLite {

    /**
     * Endpoint paths below are appended to SdkConfigManager's login URL. The one exception is
     * PRITATIX_GET_ORDER_STATUS, which is appended to the pay URL.
     */
    public static final String PRITATIX_LOGIN = "/login/sdkLogin.do";

    public static final String PRITATIX_CHECKLOGIN = "/login/sdkCheckLogin.do";

    public static final String PRITATIX_BIND_THIRED = "/login/bindAccount.do";

    public static final String PRITATIX_CHECK_CHANNEL_BIND = "/login/checkChannelBindStatus.do";

    public static final String PRITATIX_CHECK_EXIST = "/login/checkAccountExist.do";

    public static final String PRITATIX_EMAIL_REGISTER = "/login/emailRegister.do";

    public static final String PRITATIX_GUEST_LOGIN = "/login/guestLogin.do";

    public static final String PRITATIX_FAST_REGISTER = "/login/fastRegister.do";

    public static final String PRITATIX_GUEST_ACCOUNT_UPGRADE = "/login/upgradeAccount.do";

    public static final String PRITATIX_ACTIVATE_GAME = "/login/activateGame.do";

    public static final String PRITATIX_SEND_ACTIVATE_EMAIL = "/login/resendActivateEmail.do";

    public static final String PRITATIX_GET_ORDER_STATUS = "/pay/getPayOrderStatus.do";

    public static final String PRITATIX_SEND_FINDPWD_EMAIL = "/login/sendFindPwdEmail.do";

    /**
     * Values for sendEmail's type argument. Any other value makes sendEmail return without sending
     * a request.
     */
    public static final int EMAIL_ACTIVATE = 0;

    public static final int EMAIL_FINDPWD = 1;

    /**
     * 普通登录
     */
    public static void doSdkLogin(final Activity activity, final UserBean userBean, final Handler handler, boolean isAuto) {
        // Cancelling the dialog reports status -2 through loginFailNotify. The request thread
        // started below keeps no reference to the dialog and is not stopped, so its own result
        // message can still arrive on the same Handler afterwards.
        ProgressUtil.show(activity, ResUtil.getString(activity, "lt_wait_login_msg"), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginFailNotify(String.valueOf(-2), ResUtil.getString(activity, "lt_user_cancel_login_msg"), null, handler);
            }
        });
        // Automatic login reuses the saved session, with the sid wrapped by encryptMobileCookie. A
        // stored password selects the mobile check-login path and sends the value as cookie.
        // Otherwise the plain check-login path is used and the value is sent as key.
        if (isAuto) {
            userBean.setArea(PhoneUtil.mArea);
            String cookie = CookieUtil.encryptMobileCookie(userBean.getSid(), "pritatix");
            if (!TextUtils.isEmpty(userBean.getUserpwd())) {
                userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + "/login/mobileCheckLogin.do");
                userBean.setCookie(cookie);
            } else {
                userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_CHECKLOGIN);
                userBean.setKey(cookie);
            }
        } else {
            // Manual login sends the device serial, os "1" and a key made by encryptMsg over
            // "username|userpwd|game". For user a, password b and game g1, the encrypted text is
            // "a|b|g1".
            userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_LOGIN);
            userBean.setSerial(PhoneUtil.getUniqueSerial(activity));
            userBean.setOs("1");
            userBean.setKey(CookieUtil.encryptMsg(userBean.getUsername() + "|" + userBean.getUserpwd() + "|" + userBean.getGame(), "pritatix"));
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // UserBean.toString() supplies the request body and the timeout is 5000 ms. A null
                // result, meaning no usable response, is reported as status -3.
                BaseBean result = HttpUtil.httpPostJson(BaseBean.class, userBean.getUrl(), userBean.toString(), 5000);
                if (result == null) {
                    loginFailNotify(String.valueOf(-3), ResUtil.getString(activity, "lt_data_format_msg"), null, handler);

                } else {
                    // Both "success" and "1" count as success. The message field is itself JSON;
                    // if it cannot be parsed the login fails with -4, and nothing is saved or sent
                    // as success.
                    if ("success".equals(result.getStatus()) || "1".equals(result.getStatus())) {// 登录成功
                        Map<String, Object> resultMap = JsonUtil.fromJson(result.getMessage());
                        if (resultMap == null) {
                            loginFailNotify(String.valueOf(-4), ResUtil.getString(activity, "lt_login_fail_msg"), null, handler);
                            return;
                        }
                        userBean.setTimestamp(StringUtil.getString(resultMap.get("timestamp")));
                        userBean.setToken(StringUtil.getString(resultMap.get("token")));
                        // Falls back to the response's "cookie" field when it carries no "token".
                        if (TextUtils.isEmpty(userBean.getToken())) {
                            userBean.setToken(StringUtil.getString(resultMap.get("cookie")));
                        }
                        userBean.setWarnEndDate(StringUtil.getString(resultMap.get("warnEndDate")));
                        // Only manual login takes the sid from the response. Automatic login keeps
                        // the sid it was sent with.
                        if (!isAuto) {
                            userBean.setSid(StringUtil.getString(resultMap.get("sid")));
                        }
                        userBean.setBind(StringUtil.getString(resultMap.get("bind")));
                        // An empty response type is mapped to status "1".
                        userBean.setStatus(TextUtils.isEmpty(result.getType()) ? "1" : result.getType());
                        Bundle bundle = getLoginUserInfo(userBean);
                        bundle.putString("priority", StringUtil.getString(resultMap.get("priority")));
                        // The raw map value is compared with the string "1" here, without the
                        // StringUtil.getString conversion applied to the other fields.
                        if ("1".equals(resultMap.get("isRegister"))) {
                            bundle.putBoolean("isRegister", true);
                        }
                        // The Handler is notified before the account is stored, so a receiver
                        // cannot assume the saved list already holds this user.
                        loginSuccessNotify(bundle, null, handler);
                        // Only manual logins of non-guest usernames are stored. Before saving,
                        // userpwd is overwritten with getPwd(), so the stored value comes from
                        // that field rather than from the one used to build the key.
                        if (!isAuto && !PritatixUserManagerLite.getInstance().isGuestUser(userBean.getUsername())) {
                            userBean.setUserpwd(userBean.getPwd());
                            PritatixUserManagerLite.getInstance().savePritatixUser(activity, userBean);
                        }
                    } else {
                        // Status 10018 is not reported as a failure. It sends what=10 asking the
                        // UI either to upgrade the current fast login, passing that login's sid,
                        // or otherwise to activate the game for these credentials. Both branches
                        // return before the error text is built.
                        if ("10018".equals(result.getStatus())) {
                            UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                            if (loginUser != null && "1".equals(loginUser.getIsFast())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("action", "upgradeAccount");
                                bundle.putString("username", userBean.getUsername());
                                bundle.putString("userpwd", userBean.getUserpwd());
                                bundle.putString("sid", loginUser.getSid());
                                Message msg = handler.obtainMessage();
                                msg.what = 10;
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("action", "activateGame");
                                bundle.putString("username", userBean.getUsername());
                                bundle.putString("userpwd", userBean.getUserpwd());
                                Message msg = handler.obtainMessage();
                                msg.what = 10;
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                            return;
                        } else if (isAuto && "10001".equals(result.getStatus())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "guestLogin");
                            Message msg = handler.obtainMessage();
                            msg.what = 10;
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            return;
                        } else if ("10003".equals(result.getStatus())) {
                            OverseaShowTipDialogManager.getInstanse().showBanLoginForViolationRecharge(activity, new OverseaShowTipDialogManager.DClickListener() {

                                @Override
                                public boolean right() {
                                    return false;
                                }

                                @Override
                                public boolean left() {
                                    PritatixSDK.getInstance().helper("1", "", "", null);
                                    return false;
                                }
                            });
                        }
                        // Status 70024 sends the area-restriction message (what=15) with the
                        // current sid merged into the response map. It then falls through, so the
                        // Handler receives both that message and a failure.
                        if ("70024".equals(result.getStatus())) {
                            Map<String, Object> map = JsonUtil.fromJson(result.getMessage());
                            map.put("sid", userBean.getSid());
                            loginAreaStint(handler, map);
                        }
                        // Known codes map to a localized template in which "XXX" is replaced by
                        // the login label and the server message is appended in brackets. For
                        // example, template "XXX failed" with label "Login" and message "busy"
                        // gives "Login failed(busy)", sent with an empty status. Unknown codes
                        // pass the response type and message through unchanged.
                        String errorText = ResUtil.getErrorcodeString(activity, result.getStatus());
                        if (TextUtils.isEmpty(errorText)) {
                            loginFailNotify(result.getType(), result.getMessage(), null, handler);
                        } else {
                            errorText = errorText.replace("XXX", ResUtil.getString(activity, "lt_login_text")) + "(" + result.getMessage() + ")";
                            loginFailNotify("", errorText, null, handler);
                        }
                    }

                }
            }
        }).start();
    }

    /**
     * Copies a UserBean into the Bundle keys that login-success receivers read; the Bundle
     * overload below reads the same keys back. Keys that callers add afterwards, such as priority,
     * isRegister or userpwd, are not read back by it.
     */
    public static Bundle getLoginUserInfo(UserBean userBean) {
        Bundle bundle = new Bundle();
        bundle.putString("username", userBean.getUsername());
        bundle.putString("token", userBean.getToken());
        bundle.putString("timestamp", userBean.getTimestamp());
        bundle.putString("status", userBean.getStatus());
        bundle.putString("sid", userBean.getSid());
        bundle.putString("bind", userBean.getBind());
        bundle.putString("warnEndDate", userBean.getWarnEndDate());
        bundle.putString("privacyEndDate", userBean.getPrivacyEndDate());
        bundle.putString("nickName", userBean.getNickName());
        bundle.putInt("channelType", userBean.getChannelType());
        return bundle;
    }

    /**
     * Inverse of the overload above. A missing channelType key yields 0 from Bundle.getInt, and
     * missing string keys yield null.
     */
    public static UserBean getLoginUserInfo(Bundle bundle) {
        UserBean userBean = new UserBean();
        userBean.setUsername(bundle.getString("username"));
        userBean.setTimestamp(bundle.getString("timestamp"));
        userBean.setToken(bundle.getString("token"));
        userBean.setStatus(bundle.getString("status"));
        userBean.setSid(bundle.getString("sid"));
        userBean.setBind(bundle.getString("bind"));
        userBean.setWarnEndDate(bundle.getString("warnEndDate"));
        userBean.setPrivacyEndDate(bundle.getString("privacyEndDate"));
        userBean.setNickName(bundle.getString("nickName"));
        userBean.setChannelType(bundle.getInt("channelType"));
        return userBean;
    }

    /**
     * what=0 is the login-success message. obj carries the channel name in bind flows and is null
     * otherwise.
     */
    public static void loginSuccessNotify(Bundle userInfo, String type, Handler handler) {
        Message msg = handler.obtainMessage();
        msg.setData(userInfo);
        msg.obj = type;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * what=2 is the failure message. channelCheckFailNotify uses the same code but puts no status
     * in the Bundle.
     */
    public static void loginFailNotify(String status, String memo, String channel, Handler handler) {
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("memo", memo);
        msg.what = 2;
        msg.obj = channel;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Sends what=15 with the sid as userId. isGuest is set only when priority is "0": it is "1"
     * when channelType is missing or "0", and "0" otherwise. For example, {sid "7", priority "0"}
     * gives userId "7" and isGuest "1", while priority "1" leaves isGuest unset.
     */
    public static void loginAreaStint(Handler handler, Map<String, Object> map) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", StringUtil.getString(map.get("sid")));
        if ("0".equals(StringUtil.getString(map.get("priority")))) {
            if (map.get("channelType") == null || "0".equals(StringUtil.getString(map.get("channelType")))) {
                bundle.putString("isGuest", "1");
            } else {
                bundle.putString("isGuest", "0");
            }
        }

        Message msg = handler.obtainMessage();
        msg.what = 15;
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * 快速注册
     */
    public static void fastRegister(final Activity activity, final UserBean userbean, final Handler handler, final boolean isBind) {
        // Same cancel behaviour as doSdkLogin: -2 is reported while the request thread runs on.
        ProgressUtil.show(activity, ResUtil.getString(activity, "lt_wait_login_msg"), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginFailNotify(String.valueOf(-2), ResUtil.getString(activity, "lt_user_cancel_login_msg"), null, handler);
            }
        });

        userbean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_FAST_REGISTER);
        // With isBind, the channel name goes out as obj on every result message, and the new
        // account is not saved as a local guest.
        final String channel = isBind ? ChannelUtil.getChannelName(userbean.getChannelType()) : null;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The response is read as HttpReturnBean. On success its message is parsed a
                // second time with Gson into another HttpReturnBean that holds the account fields.
                HttpReturnBean result = HttpUtil.httpPostJson(HttpReturnBean.class, userbean.getUrl(), userbean.toString(), 5000);
                if (result == null) {
                    loginFailNotify(String.valueOf(-3), ResUtil.getString(activity, "lt_data_format_msg"), channel, handler);
                } else {
                    HttpReturnBean.getReturnMessage(result.getStatus());
                    if (BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus()) || "1".equals(result.getStatus())) {// 登录成功
                        HttpReturnBean returnBean = new Gson().fromJson(result.getMessage(), HttpReturnBean.class);
                        UserBean pritatixUserBean = new UserBean();
                        pritatixUserBean.setUsername(returnBean.getUsername());
                        pritatixUserBean.setSid(returnBean.getSid());
                        pritatixUserBean.setBind(returnBean.getBind());
                        pritatixUserBean.setCookie(returnBean.getCookie());
                        // A registered account is marked as fast with status "1". The guest save
                        // happens before the token is set on the bean.
                        pritatixUserBean.setIsFast("1");
                        pritatixUserBean.setStatus("1");
                        pritatixUserBean.setUserpwd(returnBean.getUserpwd());
                        if (!isBind) {
                            PritatixUserManagerLite.getInstance().saveGuestUser(activity, pritatixUserBean);
                        }
                        pritatixUserBean.setToken(returnBean.getToken());
                        Bundle bundle = getLoginUserInfo(pritatixUserBean);
                        // The timestamp is taken straight from the response. priority is fixed at
                        // "0", the value loginAreaStint treats as the guest case.
                        bundle.putString("timestamp", returnBean.getTimestamp());
                        bundle.putBoolean("isRegister", true);
                        bundle.putString("priority", "0");
                        loginSuccessNotify(bundle, channel, handler);

                    } else {
                        // Unlike doSdkLogin, the known-code path here reports status "2" and
                        // includes the channel.
                        String errorText = ResUtil.getErrorcodeString(activity, result.getStatus());
                        if (TextUtils.isEmpty(errorText)) {
                            loginFailNotify(result.getType(), result.getMessage(), channel, handler);
                        } else {
                            errorText = errorText.replace("XXX", ResUtil.getString(activity, "lt_login_text"));
                            loginFailNotify("2", errorText + "(" + result.getMessage() + ")", channel, handler);
                        }
                    }

                }
            }
        }).start();
    }

    /**
     * 游客登录
     */
    public static void guestLogin(final Activity activity, final UserBean userBean, final Handler handler, final boolean isBind) {
        ProgressUtil.show(activity, ResUtil.getString(activity, "lt_wait_login_msg"), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginFailNotify(String.valueOf(-2), ResUtil.getString(activity, "lt_user_cancel_login_msg"), null, handler);
            }
        });
        // Sends the device area. A stored username also adds an encryptMsg key over
        // "username|userpwd|game" and marks the call as a repeat login. With an empty username,
        // the account fields are read from the response instead.
        userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_GUEST_LOGIN);
        userBean.setArea(PhoneUtil.mArea);
        final String channel = isBind ? ChannelUtil.getChannelName(userBean.getChannelType()) : null;
        final boolean isFirstLogin;
        if (!TextUtils.isEmpty(userBean.getUsername())) {
            userBean.setKey(CookieUtil.encryptMsg(userBean.getUsername() + "|" + userBean.getUserpwd() + "|" + userBean.getGame(), "pritatix"));
            isFirstLogin = false;
        } else {
            isFirstLogin = true;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                BaseBean result = HttpUtil.httpPostJson(BaseBean.class, userBean.getUrl(), userBean.toString(), 5000);
                if (result == null) {
                    loginFailNotify(String.valueOf(-3), ResUtil.getString(activity, "lt_data_format_msg"), channel, handler);
                } else {
                    if (BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus()) || "1".equals(result.getStatus())) {// 登录成功
                        Map<String, Object> resultMap = JsonUtil.fromJson(result.getMessage());
                        userBean.setSid(StringUtil.getString(resultMap.get("sid")));
                        userBean.setBind(StringUtil.getString(resultMap.get("bind")));
                        userBean.setTimestamp(StringUtil.getString(resultMap.get("timestamp")));
                        userBean.setToken(StringUtil.getString(resultMap.get("token")));
                        userBean.setIsFast("1");
                        userBean.setStatus("1");
                        boolean isCreateFast = false;
                        // An empty username means a new guest account. Its name and password come
                        // from the response, it is saved unless binding, and isRegister is
                        // flagged.
                        if (TextUtils.isEmpty(userBean.getUsername())) {
                            userBean.setUsername(StringUtil.getString(resultMap.get("username")));
                            userBean.setUserpwd(StringUtil.getString(resultMap.get("userpwd")));
                            if (!isBind) {
                                PritatixUserManagerLite.getInstance().saveGuestUser(activity, userBean);
                            }
                            isCreateFast = true;
                        }
                        Bundle bundle = getLoginUserInfo(userBean);
                        if (isCreateFast || "1".equals(StringUtil.getString(resultMap.get("isRegister")))) {
                            bundle.putBoolean("isRegister", true);
                        }
                        bundle.putString("priority", "0");
                        // On a first login while PhoneUtil.mArea is "0", the area-restriction
                        // message built from the raw response map replaces the success message, so
                        // no what=0 is sent.
                        if (isFirstLogin && PhoneUtil.mArea.equalsIgnoreCase("0")) {
                            loginAreaStint(handler, resultMap);
                        } else {
                            loginSuccessNotify(bundle, channel, handler);
                        }
                    } else {
                        // Status 70024 still stores a newly created guest account from the
                        // response before sending what=15. The failure message below is then sent
                        // as well.
                        if ("70024".equals(result.getStatus())) {
                            Map<String, Object> resultMap = JsonUtil.fromJson(result.getMessage());
                            if (TextUtils.isEmpty(userBean.getUsername())) {
                                userBean.setUsername(StringUtil.getString(resultMap.get("username")));
                                userBean.setUserpwd(StringUtil.getString(resultMap.get("userpwd")));
                                if (!isBind) {
                                    PritatixUserManagerLite.getInstance().saveGuestUser(activity, userBean);
                                }
                            }
                            loginAreaStint(handler, resultMap);
                        }
                        String errorText = ResUtil.getErrorcodeString(activity, result.getStatus());
                        if (TextUtils.isEmpty(errorText)) {
                            loginFailNotify(result.getType(), result.getMessage(), channel, handler);
                        } else {
                            errorText = errorText.replace("XXX", ResUtil.getString(activity, "lt_login_text"));
                            loginFailNotify("2", errorText + "(" + result.getMessage() + ")", channel, handler);
                        }
                    }

                }
            }
        }).start();
    }

    /**
     * 绑定账号
     */
    public static void doSdkBindAccount(final Activity activity, final UserBean userBean, final Handler handler) {
        // Every bind outcome is sent through commonNotify (what=9) with type "bind", including
        // cancel (-2) and no response (-3).
        ProgressUtil.show(activity, ResUtil.getString(activity, "lt_hint_text"), ResUtil.getString(activity, "lt_wait_login_msg"), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                commonNotify(String.valueOf(-2), "bind", ResUtil.getString(activity, "lt_user_cancel_login_msg"), handler);
            }
        });
        userBean.setArea(PhoneUtil.mArea);
        userBean.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_BIND_THIRED);
        // The cookie combines the username and the channel's cid through encryptMobileCookie.
        userBean.setCookie(CookieUtil.encryptMobileCookie(userBean.getUsername(), userBean.getCid(), "pritatix"));
        new Thread(new Runnable() {

            @Override
            public void run() {
                BaseBean result = HttpUtil.httpPostJson(BaseBean.class, userBean.getUrl(), userBean.toString(), 5000);
                if (result == null) {
                    commonNotify(String.valueOf(-3), "bind", ResUtil.getString(activity, "lt_data_format_msg"), handler);

                } else {
                    if ("success".equals(result.getStatus()) || "1".equals(result.getStatus())) {// 绑定成功
                        // The local bind flag for this channel type is updated before the UI is
                        // told.
                        PritatixUserManagerLite.getInstance().updateBindStatus(userBean.getChannelType());
                        commonNotify(result.getStatus(), "bind", ResUtil.getString(activity, "lt_bind_success_msg"), handler);
                    } else {
                        // As in the login flows, status 70024 sends what=15 and then the bind
                        // failure as well.
                        if ("70024".equals(result.getStatus())) {
                            Map<String, Object> resultMap = JsonUtil.fromJson(result.getMessage());
                            loginAreaStint(handler, resultMap);
                        }
                        // Bind failures keep the server status, and known codes substitute the
                        // bind label for "XXX".
                        String errorText = ResUtil.getErrorcodeString(activity, result.getStatus());
                        if (TextUtils.isEmpty(errorText)) {
                            commonNotify(result.getStatus(), "bind", result.getMessage(), handler);
                        } else {
                            errorText = errorText.replace("XXX", ResUtil.getString(activity, "lt_bind_text"));
                            errorText = errorText + "(" + result.getMessage() + ")";
                            commonNotify(result.getStatus(), "bind", errorText, handler);
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * what=9 carries status, type and message keys.
     */
    public static void commonNotify(String status, String type, String message, Handler handler) {
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("type", type);
        bundle.putString("message", message);
        msg.what = 9;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Reports a channel check failure as what=2 with only a memo, naming the channel in obj.
     */
    public static void channelCheckFailNotify(String channelName, String memo, Handler handler) {
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("memo", memo);
        msg.obj = channelName;
        msg.what = 2;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Shows no progress dialog. The cookie is encryptMsg over the cid and the timeout is 3000 ms.
     * No response, a non-"1" status or an unparsable message are all reported as a
     * network-abnormal failure for the channel.
     */
    public static void checkChannelBindStatus(final Activity activity, final UserBean bean, final Handler handler) {
        bean.setCookie(CookieUtil.encryptMsg(bean.getCid(), "pritatix"));

        final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_CHECK_CHANNEL_BIND;
        final String channelName = ChannelUtil.getChannelName(bean.getChannelType());
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean result = HttpUtil.httpPostJson(BaseBean.class, url, bean.toString(), 3000);
                if (result == null) {
                    channelCheckFailNotify(channelName, ResUtil.getString(activity, "lt_network_abnormal_msg"), handler);
                    return;
                }
                if ("1".equals(result.getStatus())) {
                    Map map = new Gson().fromJson(result.getMessage(), Map.class);
                    if (map != null) {
                        Bundle bundle = new Bundle();

                        // A bindStatus of "1" yields action "switch". Anything else yields "bind"
                        // together with the cid and channelType that the follow-up bind request
                        // needs.
                        if ("1".equals(map.get("bindStatus"))) {
                            bundle.putString("action", "switch");
                        } else {
                            bundle.putString("action", "bind");
                            bundle.putString("cid", bean.getCid());
                            bundle.putInt("channelType", bean.getChannelType());
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 10;
                        msg.obj = channelName;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        channelCheckFailNotify(channelName, ResUtil.getString(activity, "lt_network_abnormal_msg"), handler);
                    }

                } else {
                    channelCheckFailNotify(channelName, ResUtil.getString(activity, "lt_network_abnormal_msg"), handler);
                }

            }
        }).start();
    }

    /**
     * Posts a form string rather than the bean. The callback receives the parsed message map, or
     * null when there is no response or the status is not "1". The callback runs on the worker
     * thread.
     */
    public static void checkAccountExist(final String username, final Callable<Map> callback) {
        final String cookie = CookieUtil.encryptMsg(username, "pritatix");

        final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_CHECK_EXIST;
        final String params = String.format("username=%s&cookie=%s", username, cookie);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean result = HttpUtil.httpPostJson(BaseBean.class, url, params, 3000);
                if (result == null) {
                    if (callback != null) {
                        callback.call(null);
                    }
                    return;
                }
                if ("1".equals(result.getStatus())) {
                    Map map = new Gson().fromJson(result.getMessage(), Map.class);
                    if (callback != null) {
                        callback.call(map);
                    }
                } else {
                    if (callback != null) {
                        callback.call(null);
                    }
                }

            }
        }).start();
    }

    /**
     * Sends the bean's fields as form parameters with a 10000 ms timeout. The callback receives
     * only a map holding the server status, whatever that status is, or null when no response
     * arrives.
     */
    public static void emailRegister(UserBean bean, final Callable<Map> callback) {
        CookieUtil.encryptMsg(bean.getUsername(), "pritatix");
        final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_EMAIL_REGISTER;
        final String params = ObjectUtil.obj2HttpParams(bean);

        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean result = HttpUtil.httpPostJson(BaseBean.class, url, params, 10000);

                if (result == null) {
                    if (callback != null) {
                        callback.call(null);
                    }
                } else {
                    Map map = new HashMap();
                    map.put("status", result.getStatus());
                    if (callback != null) {
                        callback.call(map);
                    }
                }
            }
        }).start();
    }

    /**
     * Upgrades the current guest login to the given account, using a cookie from encryptMsg over
     * "username|sid|game". On success it sends what=0 with status "1", then saves the bean with
     * userpwd replaced by getPwd(). No response, an unparsable message or any other status all
     * report failure "2".
     */
    public static void upgradeAccount(final Activity activity, final UserBean bean, final Handler handler) {
        bean.setCookie(CookieUtil.encryptMsg(bean.getUsername() + "|" + bean.getSid() + "|" + bean.getGame(), "pritatix"));

        final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_GUEST_ACCOUNT_UPGRADE;

        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean result = HttpUtil.httpPostJson(BaseBean.class, url, bean.toString(), 3000);
                if (result == null) {
                    loginFailNotify("2", ResUtil.getString(activity, "lt_guest_upgrade_fail_msg"), null, handler);
                    return;
                }
                if ("1".equals(result.getStatus())) {
                    Map map = new Gson().fromJson(result.getMessage(), Map.class);
                    if (map != null) {
                        Bundle bundle = getLoginUserInfo(bean);
                        bundle.putString("timestamp", (String) map.get("timestamp"));
                        bundle.putString("token", (String) map.get("cookie"));
                        bundle.putString("userpwd", (String) map.get("token"));
                        // String.valueOf turns a missing priority into the text "null". A number
                        // parsed by Gson into a Map becomes a Double, so 1 arrives as "1.0".
                        bundle.putString("priority", String.valueOf(map.get("priority")));
                        bundle.putString("status", "1");
                        loginSuccessNotify(bundle, null, handler);
                        bean.setUserpwd(bean.getPwd());
                        PritatixUserManagerLite.getInstance().savePritatixUser(activity, bean);
                    } else {
                        loginFailNotify("2", ResUtil.getString(activity, "lt_network_abnormal_msg"), null, handler);
                    }

                } else {
                    loginFailNotify("2", result.getMessage(), null, handler);
                }
            }
        }).start();
    }

    /**
     * Activates the game for an existing account, using a cookie from encryptMsg over
     * "username|game". On success the response sid goes into the Bundle and is copied back to the
     * bean before it is saved. Failures report status "2" as in upgradeAccount.
     */
    public static void activateGame(final Activity activity, final UserBean bean, final Handler handler) {
        bean.setCookie(CookieUtil.encryptMsg(bean.getUsername() + "|" + bean.getGame(), "pritatix"));

        final String url = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_ACTIVATE_GAME;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean result = HttpUtil.httpPostJson(BaseBean.class, url, bean.toString(), 3000);
                if (result == null) {
                    loginFailNotify("2", ResUtil.getString(activity, "lt_activate_game_fail_msg"), null, handler);
                    return;
                }
                if ("1".equals(result.getStatus())) {
                    Map map = new Gson().fromJson(result.getMessage(), Map.class);
                    if (map != null) {
                        Bundle bundle = getLoginUserInfo(bean);
                        bundle.putString("sid", (String) map.get("sid"));
                        bundle.putString("timestamp", (String) map.get("timestamp"));
                        bundle.putString("token", (String) map.get("token"));
                        bundle.putString("priority", String.valueOf(map.get("priority")));
                        bundle.putBoolean("isRegister", true);
                        bundle.putString("status", "1");
                        loginSuccessNotify(bundle, null, handler);
                        bean.setSid(bundle.getString("sid"));
                        bean.setUserpwd(bean.getPwd());
                        PritatixUserManagerLite.getInstance().savePritatixUser(activity, bean);
                    } else {
                        loginFailNotify("2", ResUtil.getString(activity, "lt_network_abnormal_msg"), null, handler);
                    }

                } else {
                    loginFailNotify("2", result.getMessage(), null, handler);
                }
            }
        }).start();
    }

    /**
     * Builds a minimal bean holding the username, an encryptMsg cookie and the device language. An
     * unknown type returns here before any request, so the callback is never called.
     */
    public static void sendEmail(final Activity activity, final String username, int type, final Callable<Map> callback) {
        UserBean bean = new UserBean();
        bean.setUsername(username);
        bean.setCookie(CookieUtil.encryptMsg(username, "pritatix"));
        bean.setLang(PhoneUtil.getLanguage(activity));
        String action;
        switch (type) {
            case EMAIL_ACTIVATE:
                action = PRITATIX_SEND_ACTIVATE_EMAIL;
                break;
            case EMAIL_FINDPWD:
                action = PRITATIX_SEND_FINDPWD_EMAIL;
                break;
            default:
                return;
        }
        final String url = SdkConfigManager.getInstanse().getLoginUrl() + action;
        final String params = ObjectUtil.obj2HttpParams(bean);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback receives only the status, or null when no response arrives, and it
                // runs on the worker thread.
                BaseBean result = HttpUtil.httpPostJson(BaseBean.class, url, params, 10000);

                if (result == null) {
                    if (callback != null) {
                        callback.call(null);
                    }
                } else {
                    Map map = new HashMap();
                    map.put("status", result.getStatus());
                    if (callback != null) {
                        callback.call(map);
                    }
                }
            }
        }).start();
    }

    /**
     * 上报隐私政策弹框是否被同意或拒绝
     */
    public static void reportPrivacyPolicyPermission(Map<String, String> params) {
        // Adds updateTime, a fixed policy version and a sign to the caller's map, so that map is
        // changed. The sign is MD5 over the formatted time plus a fixed suffix, which ties it to
        // updateTime.
        String time = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        params.put("updateTime", time);
        //隐私政策版本号
        params.put("version", "1.0");
        String sign = MD5Util.getMD5(time + "lt_report_log");
        params.put("sign", sign);
        // The whole map is sent as JSON in a single "params" form field to the log server. The
        // outcome is only logged, and nothing is returned to the caller.
        final String paramsFinal = String.format("params=%s", JsonUtil.getInstance().toJson(params));
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = SdkConfigManager.getInstanse().getLogUrl();
                BaseBean result = HttpUtil.httpPostJson(BaseBean.class, url + "/api/log_report!gdprAgreeLog.action", paramsFinal, 5000);
                if (null == result || !"success".equals(result.getStatus())) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                }

            }
        }).start();
    }

    /**
     * 获取充值查询结果
     * 成功：{"status":"1","sign":"..."}
     * 未完成：{"status":"2"}
     * 查询出错：{"status":"-1"}
     *
     * @param params   传参 gameOrder、game
     * @param callback
     */
    public static void getPayOrderStatus(Map<String, String> params, final Callable<String> callback) {
        // The sign is MD5 over gameOrder, game and a fixed suffix joined in that order, so order
        // "A1" and game "g" hash "A1g" plus the suffix. A missing key contributes the text "null".
        // The caller's map gains the sign entry.
        String sign = MD5Util.getMD5(params.get("gameOrder") + params.get("game") + "pritatix");
        params.put("sign", sign);
        final String paramsFinal = ObjectUtil.map2HttpParams(params);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = SdkConfigManager.getInstanse().getPayUrl();
                BaseBean result = HttpUtil.httpPostJson(BaseBean.class, url + PRITATIX_GET_ORDER_STATUS, paramsFinal, 5000);
                // The default "2" (not finished) covers every status other than "1" and "error".
                String value = "{\"status\":\"2\"}";
                if (null == result) {
                    value = "{\"status\":\"-1\"}";
                } else if ("1".equals(result.getStatus())) {
                    // On "1" the message is DES-decrypted and the plain text becomes the sign
                    // field. An empty decryption result leaves the default status "2".
                    String position = DesUtil.decrypt(result.getMessage(), "pritatix");
                    if (!TextUtils.isEmpty(position)) {
                        value = String.format("{\"status\":\"1\",\"sign\":\"%s\"}", position);
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：签名解密失败");
                    }
                } else if ("error".equals(result.getStatus())) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：" + result.getMessage());
                    // Both a server "error" status and no response map to "-1".
                    value = "{\"status\":\"-1\"}";
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：" + result.getMessage());
                    value =  "{\"status\":\"2\"}";
                }
                // The JSON string is handed to the callback on the worker thread, not on the
                // caller's thread.
                if (callback != null) {
                    callback.call(value);
                }
            }
        }).start();
    }

}
