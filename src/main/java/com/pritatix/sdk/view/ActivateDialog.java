/*
 * Shows a non-cancelable CDK activation dialog during login and submits the entered key to the
 * server. showActivatePage adds a CustomScaleDialog fragment whose views are wired in
 * initActivatePageViewAction. Submitting calls doSdkActivate, which builds a request bean from the
 * user given to setUserBean and posts it on an AsyncTask. On success the returned cookie is saved
 * as the token of the auto-login record, login restarts through PritatixSDK and the dialog closes.
 * Closing instead reports status "2" through loginNotify. For official channels each server result
 * is also sent as an analytics event.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：CDK激活框
 */
public class ActivateDialog {
    /**
     * Used both as the preferences file name and as the key argument to the cookie and DES
     * helpers.
     */
    private final static String CONFIG_FILE_NAME = "pritatix";
    /**
     * Preferences key under which the encrypted last-login record is stored.
     */
    private final static String AUTO_LOGIN_USER = "AUTO_USER";

    private Activity mActivity;
    private UserBean mUserBean;
    private String sid;
    private IPritaTixCallback mCallback;
    private static MyAsyncTask myAsyncTask;
    private CustomScaleDialog mDialog;
    private String mChannelNo;

    public ActivateDialog(Activity activity, IPritaTixCallback callback) {
        mActivity = activity;
        mCallback = callback;
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        //激活地址加入到缓存
        if(SdkConfigManager.getInstanse().getUrlApi("activate") == null) {
            SdkConfigManager.getInstanse().setUrlApi("activate", "/terrace/game_service/activateGame.do");
        }
    }

    public void setUserBean(UserBean bean) {
        this.mUserBean = bean;
    }

    public void showActivatePage() {
        // Dismisses any dialog from an earlier call so only one is shown at a time.
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        };
        mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.DIALOG_TYPE_NORMAL);
        mDialog.setContentView(ResId.layout.lt_activate_dialog, true);
        // The views exist only after the fragment inflates its layout, so wiring is deferred to
        // this callback.
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int orientation) {
                initActivatePageViewAction(view, orientation);
            }
        });
        // The dialog cannot be cancelled, so the user leaves only through the close icon, which
        // reports the login outcome.
        mDialog.setCancelable(false);
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        ft.add(mDialog,  "activateDialog");
        // The state-loss-tolerant commit does not throw if the activity has already saved its
        // state.
        ft.commitAllowingStateLoss();
    }

    public void initActivatePageViewAction(View view,  int orientation) {
        // Ids are resolved by name at runtime from the app's resource table.
        int activateEditId = ResUtil.getResId(mActivity, "id", ResId.id.lt_activate_edit);
        int activateBtnId = ResUtil.getResId(mActivity, "id", ResId.id.lt_common_submit);
        int closeViewId = ResUtil.getResId(mActivity, "id", ResId.id.lt_common_close);

        final EditText activateEdit = view.findViewById(activateEditId);
        TextView activateBtn = view.findViewById(activateBtnId);
        ImageView closeView = view.findViewById(closeViewId);

        activateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so one key is not submitted twice.
                if(BaseUtil.isFastClick()) {
                    return;
                }
                String key = activateEdit.getText().toString();
                // An empty key shows a prompt toast and sends nothing.
                if(StringUtil.isEmpty(key)) {
                    Toast.makeText(mActivity, ResUtil.getString(mActivity, ResId.string.lt_input_activate_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                doSdkActivate(key);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BaseUtil.isFastClick()) {
                    return;
                }
                if(mDialog != null) {
                    mDialog.dismissAllowingStateLoss();
                }
                //通知框系统关闭 登录
                mUserBean.setStatus("2");
                PritatixSDK.getInstance().loginNotify(mUserBean.objToStr());
            }
        });
    }

    public void dismiss(){
        if(mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
    }

    public void doSdkActivate(String key) {
        // Lets activation run without setUserBean, in which case the request uses a fresh bean's
        // fields.
        if(mUserBean == null) {
            mUserBean = new UserBean();
        }
        sid = mUserBean.getSid();

        // Falls back to the user id when the session id is empty. The chosen value is also used to
        // build the encrypted cookie.
        if(StringUtil.isEmpty(sid)) {
            sid = mUserBean.getUserId();
        }

        String coockie = CookieUtil.encryptMobileCookie(sid, CONFIG_FILE_NAME);
        // A separate request bean carries the cookie, key, identity and target URL, so mUserBean
        // is only changed after a successful result.
        UserBean userBean = new UserBean();
        userBean.setCookie(coockie);
        userBean.setKey(key);
        userBean.setUsername(mUserBean.getUsername());
        userBean.setSid(sid);
        userBean.setGame(mUserBean.getGame());
        userBean.setChannelNo(mUserBean.getChannelNo());
        // The full URL is the kernel host plus the activate path registered in the constructor or
        // by configuration.
        userBean.setUrl(SdkConfigManager.getInstanse().getKernelUrl()+SdkConfigManager.getInstanse().getUrlApi("activate"));
        myAsyncTask = new MyAsyncTask();
        // Runs the network call off the main thread, and the result returns in onPostExecute on
        // the UI thread.
        myAsyncTask.execute(userBean);
    }

    private class MyAsyncTask extends AsyncTask<UserBean, Integer, HttpReturnBean> {
        @Override
        protected HttpReturnBean doInBackground(UserBean... params) {
            // Posts the request bean's string form as the JSON body, with 5000 as the timeout
            // argument. A null return means no usable response.
            return HttpUtil
                    .httpPostJson(HttpReturnBean.class, params[0].getUrl(), params[0].toString(), 5000);
        }

        @Override
        protected void onPostExecute(HttpReturnBean result) {
            // A null result shows only a network toast. No event is reported, and the dialog stays
            // open so the user can retry.
            if(result == null) {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg), Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String,Object> schema = new HashMap<>();
            if (BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus())) {
                // On success the current time in milliseconds is stamped and the server cookie is
                // stored as the token before the record is saved.
                mUserBean.setTimestamp(String.valueOf(new Date().getTime()));
                mUserBean.setToken(result.getCookie());
                saveLoginUser(mActivity, mUserBean);
                Toast.makeText(mActivity, "激活成功", Toast.LENGTH_SHORT).show();
                // Login restarts with the original callback after the record is saved, and then
                // this dialog is dismissed.
                PritatixSDK.getInstance().login(mCallback);
                ActivateDialog.this.dismiss();
                schema.put("if_sucess",true);
            } else {
                Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
                schema.put("if_sucess",false);
                schema.put("false_reason",result.getMessage());
            }
            // Only official channel builds send the result. A success carries only if_sucess=true,
            // while a failure also carries the server message.
            if (BaseUtil.isOfficial(mChannelNo)) {
                PlugManager.getInstance().eventReport("ShushuLog","token_activate",new Gson().toJson(schema));
            }
        }
    }

    /**
     * 保存最后的成功的登录方式
     *
     * @param context  上下文
     * @param userBean 登录信息
     */
    private void saveLoginUser(Activity context, UserBean userBean) {
        String result = null;
        // The record holds the username, password, timestamp, token, sid and channel type as JSON
        // before encryption.
        try {
            JSONObject obj = new JSONObject();
            obj.put("username", userBean.getUsername());
            obj.put("userpwd", userBean.getUserpwd());
            obj.put("timestamp", userBean.getTimestamp());
            obj.put("token", userBean.getToken());
            obj.put("sid", userBean.getSid());
            obj.put("channelType", userBean.getChannelType());
            result = DesUtil.encrypt(obj.toString(), CONFIG_FILE_NAME);
        } catch (Exception ignored) {
        }
        // If building the JSON or encrypting it threw, result stays null and any previously saved
        // login record is left unchanged.
        if (!TextUtils.isEmpty(result)) {
            SharedPreferencesUtil.put(context, CONFIG_FILE_NAME, AUTO_LOGIN_USER, result);
        }
    }

}
