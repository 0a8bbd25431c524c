/*
 * Drives the SDK's lightweight account flow: login choice, guest login, channel binding, logout
 * and quit, with each outcome reported to the game's callbacks. init stores the activity and
 * callbacks, builds the login dialog and gives the shared Handler to ChannelSdkBase. From then on,
 * the dialog, the PritatixSdkUserLite requests and the channel SDKs post their results back as
 * messages. handleMessage switches on the message code and passes the work to doAfterLoginSuccess,
 * proccessAction or the callback objects. A successful login runs a fixed chain:
 * doAfterLoginSuccess, then the privacy dialog if this sid has no consent, then a bind prompt for
 * guests, then finishLoginSuccess. mChannelMap is read directly by several branches, so
 * setChannelMap is expected to have run before those messages arrive.
 */
package com.pritatix.sdk.channel.pritatix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pritatix.sdk.IPritatixLite;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkFragmentActivity;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.channel.pritatix.view.AccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.view.AccountConnectDialog;
import com.pritatix.sdk.channel.pritatix.view.ForgetPasswordFragment;
import com.pritatix.sdk.channel.pritatix.view.LoginDialogLite;
import com.pritatix.sdk.channel.pritatix.view.PrivacyProtocolDialog;
import com.pritatix.sdk.channel.pritatix.view.RegisterFragment;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds per-session login state in its fields. Its work runs on the thread that creates the
 * instance, because mHandler uses the no-argument Handler constructor, which binds to that
 * thread's Looper.
 */
public class PritatixServiceLite implements IPritatixLite {

    private Activity mActivity;
    private IPritaTixCallback mIPritaTixCallback;
    private CallBackService mCallBackService;
    /**
     * Optional hook told about connect outcomes: it receives 1 when a channel login is accepted
     * and 2 after a successful bind.
     */
    private Callable<Integer> mConnectCallback;
    /**
     * Created in init and shown by pritatixLogin. The handler checks whether it is visible to tell
     * logins made through the dialog apart from other ones.
     */
    private LoginDialogLite mLoginDialog;
    /**
     * Channel SDK last looked up in the login-failure path or when a switch is declined. It is
     * kept only so doSdkLogout can be called on it.
     */
    private ChannelSdkBase mChannelSdkBase;
    /**
     * Channel name taken from msg.obj in the channel-action and login-failure branches.
     */
    private String mChannelName;
    /**
     * Read once in init from the properties file. They are stamped onto the user beans and request
     * maps built here.
     */
    private String mGame, mGameName, mChannelNo, mMedia;
    /**
     * Channel SDKs keyed by channel name, supplied through setChannelMap. Each result looked up
     * from it is checked for null before use.
     */
    private Map<String, ChannelSdkBase> mChannelMap;

    /**
     * Single entry point for results from the login dialog, PritatixSdkUserLite requests and
     * channel SDKs. msg.what selects the branch, and msg.obj, when set, names the channel
     * involved.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: // login success
                ProgressUtil.dismiss();
                // The Bundle carries the fields of the login response. isRegister marks a login
                // that came from creating a new account.
                Bundle resultData = msg.getData();
                boolean isRegister = resultData.getBoolean("isRegister", false);
                // When msg.obj is set, the channel name is copied into the bundle so
                // doAfterLoginSuccess can find that channel SDK later.
                if (msg.obj != null) {
                    resultData.putString("channelName", msg.obj.toString());
                    if (mConnectCallback != null) {
                        UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                        // Prompts before switching only when all of these hold: the arriving
                        // username differs from the current user, this is not a registration, and
                        // the current user's bind list contains the channel type. For example,
                        // bind "2,5" with channelType 5 prompts, but channelType 3 goes on to
                        // call(1).
                        if (loginUser != null && !resultData.get("username").equals(loginUser.getUsername()) && !isRegister
                                && !TextUtils.isEmpty(loginUser.getBind()) && loginUser.getBind().contains(String.valueOf(resultData.getInt("channelType")))) {
                            final String channelName = String.valueOf(msg.obj);
                            remindSwitchAccount(channelName, resultData, isRegister);
                            // Returning here means doAfterLoginSuccess runs only if the left
                            // button of the switch prompt is pressed.
                            return;
                        } else {
                            mConnectCallback.call(1);
                        }
                    }
                    doAfterLoginSuccess(resultData, isRegister);
                } else {
                    // When no channel is named, a differing username prompts only while the login
                    // dialog is showing. Any other source goes straight to success handling.
                    if (mLoginDialog != null && mLoginDialog.isVisible()) {
                        mLoginDialog.dismiss();
                        UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                        if (loginUser != null && !resultData.get("username").equals(loginUser.getUsername())) {
                            remindSwitchAccount(null, resultData, isRegister);
                        } else {
                            doAfterLoginSuccess(resultData, isRegister);
                        }
                    } else {
                        doAfterLoginSuccess(resultData, isRegister);
                    }
                }
                break;
            case 9: // bind result
                ProgressUtil.dismiss();
                Bundle dt = msg.getData();
                // The server message is shown as a toast whether the bind succeeded or not.
                Toast.makeText(mActivity, dt.getString("message"),
                        Toast.LENGTH_LONG).show();
                // Only status "1" with type "bind" changes the saved user.
                if ("1".equals(dt.getString("status")) && "bind".equals(dt.getString("type"))) {
                    if (mConnectCallback != null) {
                        mConnectCallback.call(2);
                    }
                    UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
                    // With a single entry in the bind list, the stored auto-login user is
                    // refreshed from the channel SDK of the user's own channel type. Its nickname,
                    // bind list and channel type are updated and saved, and a welcome bar greets
                    // it.
                    if (!loginUser.getBind().contains(",")) {
                        ChannelSdkBase channelSdkBase = mChannelMap.get(ChannelUtil.getChannelName(loginUser.getChannelType()));
                        if (channelSdkBase != null) {
                            UserBean newUser = PritatixUserManagerLite.getInstance().getAutoLoginUser(mActivity);
                            if (channelSdkBase.getLoginUser() != null) {
                                newUser.setNickName(channelSdkBase.getLoginUser().getNickName());
                            }
                            newUser.setBind(loginUser.getBind());
                            newUser.setChannelType(loginUser.getChannelType());
                            PritatixUserManagerLite.getInstance().saveNewUser(mActivity, newUser);
                            final int resId = ResUtil.getResId(mActivity, "style", "PritatixCustomDialog");
                            new WelcomeBar(mActivity, resId).show(newUser.getNickName());
                        }
                    }
                }
                break;
            case 10: // channel action
                ProgressUtil.dismiss();
                // The channel name and action bundle are kept, then dispatched by proccessAction.
                mChannelName = String.valueOf(msg.obj);
                Bundle bundle = msg.getData();
                proccessAction(mChannelName, bundle);
                break;
            case 2: // login failed
                ProgressUtil.dismiss();
                final Bundle failData = msg.getData();
                // status defaults to "2" when the sender leaves it out.
                final String status = failData.getString("status", "2");
                String message = failData.getString("memo");
                // A failed channel login logs that channel SDK out. If no user is logged in at
                // all, the memo is replaced by the first-login failure text and fastLogin starts a
                // guest login.
                if (msg.obj != null) {
                    mChannelName = String.valueOf(msg.obj);
                    mChannelSdkBase = mChannelMap.get(mChannelName);
                    if (mChannelSdkBase != null) {
                        mChannelSdkBase.doSdkLogout(null);
                    }
                    if (!PritatixUserManagerLite.getInstance().isUserLogin()) {
                        message = ResUtil.getString(mActivity, "lt_first_login_fail_msg");
                        fastLogin();
                    }
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                } else {
                    // Failures without a channel show in the dialog's tip line if the dialog is
                    // visible. They are also reported to the game's login callback as a
                    // LoginBackBean string.
                    if (mLoginDialog != null && mLoginDialog.isVisible()) {
                        mLoginDialog.showLoginTip(message);
                    }
                    LoginBackBean loginBackBean = new LoginBackBean();
                    loginBackBean.setStatus(status);
                    loginBackBean.setMemo(message);
                    String loginBack = loginBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, loginBack);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginCallBack(loginBack);
                    }
                }
                break;
            case 7: // logout success
                // An absent bundle or empty status and memo fall back to status "1" and the logout
                // success text.
                LoginBackBean logoutBackBean = new LoginBackBean();
                final Bundle lb = msg.getData();
                if (lb != null && !TextUtils.isEmpty(lb.getString("status"))) {
                    logoutBackBean.setStatus(lb.getString("status"));
                } else {
                    logoutBackBean.setStatus("1");
                }
                if (lb != null && !TextUtils.isEmpty(lb.getString("memo"))) {
                    logoutBackBean.setMemo(lb.getString("memo"));
                } else {
                    logoutBackBean.setMemo(ResUtil.getString(mActivity, "lt_logout_success_msg"));
                }
                final String logoutBack = logoutBackBean.objToStr();
                BaseUtil.logDebugMsg(ConstantUtil.TAG, logoutBack);
                // CallBackService is told of the logout before the game's own loginOutCallBack.
                if (mCallBackService != null) {
                    mCallBackService.logoutCallBack(logoutBack, mIPritaTixCallback);
                }
                if (mIPritaTixCallback != null) {
                    mIPritaTixCallback.loginOutCallBack(logoutBack);
                }
                break;
            case 8: // quit
                // Same fallback pattern as logout, but the default status is "3" and the memo is
                // the quit success text.
                LoginBackBean quitBackBean = new LoginBackBean();
                final Bundle qb = msg.getData();
                if (qb != null && !TextUtils.isEmpty(qb.getString("status"))) {
                    quitBackBean.setStatus(qb.getString("status"));
                } else {
                    quitBackBean.setStatus("3");
                }
                if (qb != null && !TextUtils.isEmpty(qb.getString("memo"))) {
                    quitBackBean.setMemo(qb.getString("memo"));
                } else {
                    quitBackBean.setMemo(ResUtil.getString(mActivity, "lt_quit_success_msg"));
                }
                String quitBack = quitBackBean.objToStr();
                BaseUtil.logDebugMsg(ConstantUtil.TAG, quitBack);
                if (mIPritaTixCallback != null) {
                    mIPritaTixCallback.quitCallBack(quitBack);
                }
                break;
            case 16: // login banned for violating recharge
                // The left button calls the helper with first argument "1". Both buttons return
                // false.
                OverseaShowTipDialogManager
                        .getInstanse()
                        .showBanLoginForViolationRecharge(mActivity, new OverseaShowTipDialogManager.DClickListener() {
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
                break;
            case 15: // non-overseas user
                Bundle areaData = msg.getData();
                // A message without data is dropped before anything is reported.
                if (areaData == null) return;
                LoginBackBean areaBackBean = new LoginBackBean();
                areaBackBean.setUserId(areaData.getString("userId"));
                areaBackBean.setIsGuest(areaData.getString("isGuest"));
                Log.e("matl", "=======[LoginBackBean]: " + areaBackBean.toString());
                // The plug-in manager receives the login, with only the user id and guest flag
                // set, before the tip dialog appears.
                PlugManager.getInstance().login(areaBackBean.objToStr());

                OverseaShowTipDialogManager.getInstanse()
                        .showNonOverseasUsersDialog(mActivity, new OverseaShowTipDialogManager.DClickListener() {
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
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void init(Activity activity, IPritaTixCallback callback, CallBackService service) {
        this.mActivity = activity;
        this.mIPritaTixCallback = callback;
        this.mCallBackService = service;
        // Read once here; later changes to the properties are not seen by this instance.
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");
        // The dialog and every channel SDK post to the same handler, so all login results pass
        // through handleMessage.
        mLoginDialog = new LoginDialogLite(activity, mHandler);
        ChannelSdkBase.setPritatixHandler(mHandler);
    }

    @Override
    public void setChannelMap(Map<String, ChannelSdkBase> channelMap) {
        // The reference is stored as given, so entries added to the map later are visible to the
        // lookups here.
        this.mChannelMap = channelMap;
    }

    @Override
    public void setConnectCallback(Callable<Integer> callback) {
        this.mConnectCallback = callback;
    }

    @Override
    public UserBean getLoginUser() {
        return PritatixUserManagerLite.getInstance().getLoginUser();
    }

    @Override
    public Handler getHandler() {
        return this.mHandler;
    }

    @Override
    public void login() {
        // When mArea is "3", a network probe settles the area first. An empty reply sets "0", any
        // other reply sets "1", and tologin runs after the reply either way.
        if (PhoneUtil.mArea.equalsIgnoreCase("3")) {
            // Cancelling the wait dialog sets the area to "0". The pending request still calls
            // tologin when it returns.
            ProgressUtil.show(mActivity, ResUtil.getString(mActivity, "lt_wait_verify_msg"), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PhoneUtil.mArea = "0";
                }
            });
            String url = "https://zh.wikipedia.org";
            HttpUtils.asyncGet(url, "", new Callable<String>() {
                @Override
                public void call(String s) {
                    ProgressUtil.dismiss();
                    if (PreCheck.isAnyBlank(s)) {
                        PhoneUtil.mArea = "0";
                    } else {
                        PhoneUtil.mArea = "1";
                    }
                    tologin();
                }
            });
        } else {
            tologin();
        }
    }

    /**
     * Picks the login path in order. A saved auto-login user logs in silently. Otherwise, if
     * BaseUtil.userGpLogin accepts the channel number, a guest login or a channel switchAccount
     * runs. Otherwise the SDK's own login dialog opens.
     */
    private void tologin() {
        BaseUtil.logErrorMsg("matl", "===================area: " + PhoneUtil.mArea);

        UserBean autoUser = PritatixUserManagerLite.getInstance().getAutoLoginUser(mActivity);
        if (autoUser != null) {
            // Guest usernames are flagged as fast logins before the silent login.
            if (PritatixUserManagerLite.getInstance().isGuestUser(autoUser.getUsername())) {
                autoUser.setIsFast("1");
            }
            autoUser.setGame(mGame);
            autoUser.setChannelNo(mChannelNo);
            PritatixSdkUserLite.doSdkLogin(mActivity, autoUser, mHandler, true);
        } else {
            boolean bGp = BaseUtil.userGpLogin(mChannelNo);
            if (bGp) {
                try {
                    // A "gplogin" plug config whose gp value is "2" sends the player straight to a
                    // guest login.
                    Map<String, Object> map = SdkConfigManager.getInstanse().getPlugConfig("gplogin");
                    if (null != map && map.size() > 0) {
                        String gp = (String) map.get("gp");
                        if (!PreCheck.isAnyBlank(gp)
                                && "2".equals(gp)) {
                            fastLogin();
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Config errors are only printed, and the code falls through to the channel
                    // switch below.
                    e.printStackTrace();
                }

                // Channel number "310012" selects one fixed channel SDK for switchAccount; every
                // other number selects the other one.
                if ("310012".equals(mChannelNo)) {
                    PritatixSDK.getInstance("Facebook").switchAccount(null);
                } else {
                    PritatixSDK.getInstance("Googleplay").switchAccount(null);
                }
            } else {
                pritatixLogin();
            }
        }
    }

    @Override
    public void fastLogin() {
        // Reuses the saved guest user if there is one; otherwise it creates fresh register info.
        // The result arrives back at mHandler.
        UserBean guestBean = PritatixUserManagerLite.getInstance().loadGuestUser(mActivity);
        if (guestBean == null) {
            guestBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
        }
        guestBean.setGame(mGame);
        guestBean.setChannelNo(mChannelNo);
        guestBean.setMedia(mMedia);
        PritatixSdkUserLite.guestLogin(mActivity, guestBean, mHandler, false);
    }

    @Override
    public void pritatixLogin() {
        if (mLoginDialog != null) {
            mLoginDialog.showHomePage();
        }
    }

    @Override
    public boolean isUserLogin() {
        return PritatixUserManagerLite.getInstance().isUserLogin();
    }

    @Override
    public void logout() {
        // Logs out of the channel SDK under a fixed key, clears the local user, then posts message
        // 7. The logout callbacks therefore run through the handler with the default status "1".
        final ChannelSdkBase channelSdkBase = mChannelMap.get("Googleplay");
        if (channelSdkBase != null) {
            channelSdkBase.doSdkLogout(null);
        }
        PritatixUserManagerLite.getInstance().userLogout(mActivity);
        mHandler.sendEmptyMessage(7);
    }

    @Override
    public void checkChannelBindStatus(UserBean bean) {
        // The reply is posted to mHandler, not returned here.
        PritatixSdkUserLite.checkChannelBindStatus(mActivity, bean, mHandler);
    }

    @Override
    public void accountCenter() {
        // Only a logged-in user on a channel accepted by userGpLogin gets the account center
        // pushed on DialogStack. Other cases show a toast.
        if (PritatixUserManagerLite.getInstance().isUserLogin()) {
            boolean bGp = BaseUtil.userGpLogin(mChannelNo);
            if (bGp) {
                final AccountCenterDialog accountCenterDialog = new AccountCenterDialog(mActivity);
                DialogStack.getInstance().push(accountCenterDialog, mActivity);
            } else {
                Toast.makeText(mActivity,"this channel no accountCenter",Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void openSdkActivity(String action) {
        // Any action other than "register" or "findPwd" leaves the fragment name empty.
        String fragmentName = "";
        if ("register".equals(action)) {
            fragmentName = RegisterFragment.class.getName();
        } else if ("findPwd".equals(action)) {
            fragmentName = ForgetPasswordFragment.class.getName();
        }

        Bundle bundle = new Bundle();
        bundle.putString("layout", "activity_fragment");
        bundle.putString("fragmentName", fragmentName);
        Intent intent = new Intent();
        intent.setClass(mActivity, SdkFragmentActivity.class);
        intent.putExtras(bundle);
        // Request code 100 ties this launch to onActivityResult, which restarts login.
        mActivity.startActivityForResult(intent, 100);
    }

    @Override
    public void getPayOrderStatus(String gameOrder, Callable<String> callable) {
        // The game order is sent with this instance's game and channel number. The callable
        // receives the answer.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameOrder", gameOrder);
        params.put("game", mGame);
        params.put("channelNo", mChannelNo);
        PritatixSdkUserLite.getPayOrderStatus(params, callable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login restarts for request 100 whatever the result code is.
        if (requestCode == 100) {
            login();
        }
    }

    /**
     * Turns the response bundle into a UserBean, notifies channel SDKs and builds the
     * LoginBackBean for the game. It then saves the user and gates the rest on privacy consent.
     */
    private void doAfterLoginSuccess(final Bundle resultData, final boolean isRegister) {
        final UserBean userBean = PritatixSdkUserLite.getLoginUserInfo(resultData);
        String channelName = resultData.getString("channelName");
        // When a channel finished the login, that channel's nickname and channelType override the
        // response values, and that SDK gets onLoginSuccess.
        if (!TextUtils.isEmpty(channelName)) {
            ChannelSdkBase channelSdkBase = mChannelMap.get(channelName);
            if (channelSdkBase != null && channelSdkBase.getLoginUser() != null) {
                userBean.setNickName(channelSdkBase.getLoginUser().getNickName());
                userBean.setChannelType(channelSdkBase.getLoginUser().getChannelType());
                channelSdkBase.onLoginSuccess(resultData);
            }
        }
        // The SDK for the user's channel type is also notified. It can be the same SDK notified
        // above, in which case onLoginSuccess runs on it a second time.
        ChannelSdkBase channelSdkBase = mChannelMap.get(ChannelUtil.getChannelName(userBean.getChannelType()));
        if (channelSdkBase != null) {
            channelSdkBase.onLoginSuccess(resultData);
        }
        final LoginBackBean loginBackBean = new LoginBackBean();
        loginBackBean.setUserId(userBean.getSid());
        loginBackBean.setChannelNo(mChannelNo);
        loginBackBean.setGame(mGame);
        loginBackBean.setUserName(userBean.getUsername());
        loginBackBean.setStatus(userBean.getStatus());
        loginBackBean.setMemo(ResUtil.getString(mActivity, "lt_login_success_msg"));
        // statusCode is fixed at "0" on this success path.
        loginBackBean.setStatusCode("0");
        loginBackBean.setBind(userBean.getBind());
        loginBackBean.setToken(userBean.getToken());
        loginBackBean.setTimestamp(userBean.getTimestamp());
        String priority = resultData.getString("priority");
        // priority "0" marks the user as fast. channelType 0 then sets isGuest to "1", and any
        // other type sets "0".
        if ("0".equals(priority)) {
            userBean.setIsFast("1");
            if (resultData.getInt("channelType") == 0) {
                loginBackBean.setIsGuest("1");
            } else {
                loginBackBean.setIsGuest("0");
            }
        }
        // The user is saved before consent, so it stays stored even if the privacy dialog is never
        // confirmed.
        PritatixUserManagerLite.getInstance().saveNewUser(mActivity, userBean);
        final String loginBack = loginBackBean.objToStr();
        boolean isPrivacyExist = isPrivacyPolicyExist(userBean.getSid(), mActivity);
        // Consent is tracked per sid in shared preferences. For a sid without it, only confirming
        // the dialog continues the flow, and the report sends node "2" for registrations and "1"
        // otherwise.
        if (!isPrivacyExist) {
            PrivacyProtocolDialog simpleDialog = new PrivacyProtocolDialog(mActivity);
            simpleDialog.showNomal(new Callable() {
                @Override
                public void call(Object o) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("channel", mChannelNo);
                    params.put("account", userBean.getSid());
                    params.put("gameCode", mGame);
                    String node = isRegister ? "2" : "1";
                    params.put("node", node);
                    PritatixSdkUserLite.reportPrivacyPolicyPermission(params);
                    addAgreePrivacyPolicy(userBean.getSid(), mActivity);
                    finalAfterLoginSuccess(userBean, loginBack, isRegister, loginBackBean.getIsGuest());
                }
            });
            DialogStack.getInstance().push(simpleDialog, mActivity);
        } else {
            finalAfterLoginSuccess(userBean, loginBack, isRegister, loginBackBean.getIsGuest());
        }
    }

    /**
     * Guests get a bind prompt unless the "gplogin" plug config has gp "2". Non-guests finish
     * straight away.
     */
    private void finalAfterLoginSuccess(final UserBean userBean, final String resultData, final boolean isRegister, String isGuest) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
        if (isGuest.equals("1")) {
            try {
                Map<String, Object> map = SdkConfigManager.getInstanse().getPlugConfig("gplogin");
                if (null != map && map.size() > 0) {
                    String gp = (String) map.get("gp");
                    if (!PreCheck.isAnyBlank(gp)
                            && "2".equals(gp)) {
                        finishLoginSuccess(userBean, resultData, isRegister);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            OverseaShowTipDialogManager
                    .getInstanse()
                    .showGuestGotoBind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            // The left button finishes the login without binding.
                            finishLoginSuccess(userBean, resultData, isRegister);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            // The right button pops the prompt. It opens the account connect
                            // dialog, with bind shown, only for channel numbers "310001" and
                            // "310006", then still finishes the login. It is the only listener
                            // here that returns true.
                            DialogStack.getInstance().pop(mActivity);
                            if (PritatixUserManagerLite.getInstance().isUserLogin()) {
                                if ("310001".equals(mChannelNo) || "310006".equals(mChannelNo)) {
                                    AccountConnectDialog accountConnectDialog = new AccountConnectDialog(mActivity);
                                    accountConnectDialog.setShowBind();
                                    DialogStack.getInstance().push(accountConnectDialog, mActivity);
                                } else {
                                    Toast.makeText(mActivity,"this channel no accountCenter",Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_login_msg"), Toast.LENGTH_SHORT).show();
                            }
                            finishLoginSuccess(userBean, resultData, isRegister);
                            return true;
                        }
                    });
        } else {
            finishLoginSuccess(userBean, resultData, isRegister);
        }
    }

    /**
     * Runs the success callbacks in order: CallBackService registerCallBack (registrations only),
     * then its loginCallBack, then the game callback with the string passed through CommonFilter,
     * then the welcome bar.
     */
    private void finishLoginSuccess(UserBean userBean, String resultData, boolean isRegister) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
        if (mCallBackService != null) {
            if (isRegister) {
                mCallBackService.registerCallBack(resultData, mIPritaTixCallback);
            }
            mCallBackService.loginCallBack(resultData, mIPritaTixCallback);
        }

        if (mIPritaTixCallback != null) {
            mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(resultData));
        }

        String nickName = userBean.getNickName();
        final int resId = ResUtil.getResId(mActivity, "style", "PritatixCustomDialog");
        // Fills in an empty nickname: fast logins show the guest text, everyone else shows the
        // username. For example, empty nickname with isFast "1" shows the guest text.
        if (TextUtils.isEmpty(nickName)) {
            if ("1".equals(userBean.getIsFast())) {
                nickName = ResUtil.getString(mActivity, "lt_guest_text");
            } else {
                nickName = userBean.getUsername();
            }
        }
        new WelcomeBar(mActivity, resId).show(nickName);
    }

    /**
     * The left button accepts the new account: call(1) when a channel is named, then success
     * handling. The right button skips doAfterLoginSuccess and logs the named channel SDK out.
     */
    private void remindSwitchAccount(final String channelName, final Bundle data, final boolean isRegister) {
        OverseaShowTipDialogManager
                .getInstanse()
                .showSwitchRemind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                    @Override
                    public boolean left() {
                        if (mConnectCallback != null && !TextUtils.isEmpty(channelName)) {
                            mConnectCallback.call(1);
                        }
                        doAfterLoginSuccess(data, isRegister);
                        return false;
                    }

                    @Override
                    public boolean right() {
                        if (!TextUtils.isEmpty(channelName)) {
                            mChannelSdkBase = mChannelMap.get(channelName);
                            if (mChannelSdkBase != null) {
                                mChannelSdkBase.doSdkLogout(null);
                            }
                        }
                        return false;
                    }
                });
    }

    /**
     * Dispatches on the bundle's "action" string. Unrecognised actions do nothing.
     */
    private void proccessAction(final String channelName, final Bundle data) {
        String action = data.getString("action");
        if ("create".equals(action)) {
            // "create" builds new register info for the channel's cid and channelType and logs it
            // in as a guest. The last argument is true here and false in fastLogin.
            UserBean registerBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
            if (registerBean != null) {
                registerBean.setCid(data.getString("cid"));
                registerBean.setChannelType(data.getInt("channelType"));
                registerBean.setGame(mGame);
                registerBean.setChannelNo(mChannelNo);
                registerBean.setMedia(mMedia);
                PritatixSdkUserLite.guestLogin(mActivity, registerBean, mHandler, true);
            }
        } else if ("switch".equals(action)) {
            // "switch" only shows an info dialog with no listener.
            OverseaShowTipDialogManager
                    .getInstanse()
                    .showAccountBinded(mActivity, null);
        } else if ("bind".equals(action)) {
            // "bind" asks first. The left button binds the channel cid to the logged-in username,
            // with the reply posted to mHandler. It does nothing if no user is logged in.
            OverseaShowTipDialogManager
                    .getInstanse()
                    .showBindRemind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            ChannelSdkBase channelSdkBase = mChannelMap.get(channelName);
                            if (channelSdkBase != null) {
                                UserBean userBean = PritatixUserManagerLite.getInstance().getLoginUser();
                                if (userBean == null) return false;

                                UserBean bindUser = new UserBean();
                                bindUser.setGame(SdkConfigManager.getInstanse().getGame());
                                bindUser.setUsername(userBean.getUsername());
                                bindUser.setCid(data.getString("cid"));
                                bindUser.setChannelType(data.getInt("channelType"));
                                PritatixSdkUserLite.doSdkBindAccount(mActivity, bindUser, mHandler);
                            }
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
        } else if ("checkBind".equals(action)) {
            // "checkBind" sends only game, cid and channel type.
            UserBean bindUser = new UserBean();
            bindUser.setGame(mGame);
            bindUser.setCid(data.getString("cid"));
            bindUser.setChannelType(data.getInt("channelType"));
            checkChannelBindStatus(bindUser);
        } else if ("upgradeAccount".equals(action)) {//升级账号
            // "upgradeAccount" closes the login dialog first. The left button sends the username,
            // password and sid from the bundle to upgrade the account.
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }
            OverseaShowTipDialogManager
                    .getInstanse()
                    .showGuestUpgrade(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            UserBean upgradeBean = new UserBean();
                            upgradeBean.setGame(mGame);
                            upgradeBean.setUsername(data.getString("username"));
                            upgradeBean.setUserpwd(data.getString("userpwd"));
                            upgradeBean.setSid(data.getString("sid"));
                            upgradeBean.setChannelNo(mChannelNo);
                            PritatixSdkUserLite.upgradeAccount(mActivity, upgradeBean, mHandler);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
        } else if ("activateGame".equals(action)) {//激活游戏
            // "activateGame" closes the login dialog, then the left button registers with the
            // bundle's username and password.
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }
            OverseaShowTipDialogManager
                    .getInstanse()
                    .showActivateGame(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            UserBean registerBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
                            registerBean.setGame(mGame);
                            registerBean.setUsername(data.getString("username"));
                            registerBean.setUserpwd(data.getString("userpwd"));
                            registerBean.setChannelNo(mChannelNo);
                            registerBean.setMedia(mMedia);
                            PritatixSdkUserLite.activateGame(mActivity, registerBean, mHandler);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
        } else if ("guestLogin".equals(action)) {
            // "guestLogin" offers a retry. The left button clears the local user and starts a
            // fresh guest login.
            OverseaShowTipDialogManager
                    .getInstanse()
                    .showAutoLoginFail(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            PritatixUserManagerLite.getInstance().userLogout(mActivity);
                            fastLogin();
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
        }
    }


    /**
     * Reads the key "policy_exist_type_" plus the sid, defaulting to false. For example, sid "42"
     * reads "policy_exist_type_42".
     */
    public boolean isPrivacyPolicyExist(String sid, Activity activity) {
        return (boolean) SharedPreferencesUtil.get(activity, "policy_exist_type_" + sid, false);
    }

    /**
     * Writes true under the same per-sid key, so this sid skips the privacy dialog on later
     * logins.
     */
    public static void addAgreePrivacyPolicy(String sid, Activity activity) {
        SharedPreferencesUtil.put(activity, "policy_exist_type_" + sid, true);
    }

    /**
     * Writes false under that key, so the privacy dialog shows again at this sid's next login.
     */
    public static void dissAgreePrivacyPolicy(String sid, Activity activity) {
        SharedPreferencesUtil.put(activity, "policy_exist_type_" + sid, false);
    }
}
