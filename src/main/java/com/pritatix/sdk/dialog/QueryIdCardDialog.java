/*
 * Shows a dialog where the user types a real name and an ID card number, checks both locally, then
 * posts them with an MD5 signature and reports the outcome as a JSON string to the caller's
 * Callable. showIdCardDialog stores the callback and adds a new CustomScaleDialog fragment. When
 * its view is created, initViewAction wires up the fields and buttons, and the submit button
 * starts doQuery, whose response handler closes the dialog and builds the result. On the paths
 * that reach the callback, status "1" with birthday and age means success, and status "0" with a
 * message means anything else.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryIdCardDialog {
    private Activity mActivity;
    private CustomScaleDialog mDialog;
    private EditText real_name;
    private EditText id_card;
    private Callable mCallable;
    private static final String QUERY_IDCARD_URL = "https://member.idcheck.example/identity/validity_check";
    private String mGame;
    /**
     * Appended last to the signed text but never sent in the request itself.
     */
    public static final String KEY = "YOUR_SIGN_KEY";

    public QueryIdCardDialog(Activity mActivity) {
        this.mActivity = mActivity;
        // Read once here; it only decides which logo the title image shows.
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    }

    /**
     * 显示身份证查询弹窗
     */
    public void showIdCardDialog(Callable callable) {
        // A dialog from an earlier call is closed first, so repeated calls don't leave two copies
        // on screen.
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }

        mCallable = callable;
        mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.DIALOG_TYPE_NORMAL);
        mDialog.setContentView("lt_query_idcard_dialog", true);
        // The dialog cannot be cancelled, so the only ways out are the close icon and a finished
        // query.
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int orientation) {
                initViewAction(view, orientation);
            }
        });

        FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
        transaction.add(mDialog, "queryIdCardDialog");
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state, where commit() would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Runs from the create-view listener, and it must set real_name and id_card before the submit
     * handler reads them.
     */
    public void initViewAction(View view, int orientation) {
        real_name = (EditText) view.findViewById(ResUtil.getResId(mActivity, "id", "real_name_content"));
        id_card = (EditText) view.findViewById(ResUtil.getResId(mActivity, "id", "id_card_content"));
        Button btn_submit = (Button) view.findViewById(ResUtil.getResId(mActivity, "id", "btn_submit"));
        ImageView iv_dialog_close = (ImageView) view.findViewById(ResUtil.getResId(mActivity, "id", "lt_iv_dialog_close"));
        ImageView title_img = (ImageView) view.findViewById(ResUtil.getResId(mActivity, "id", "title_img"));

        try {
            // A numeric game value selects logo_mini and any other value selects lt_ic_ltlogo; if
            // lookup fails, the header is left as it is and the error is only logged.
            if (PreCheck.isNum(mGame)) {
                title_img.setImageResource(ResUtil.getDrawableId(mActivity, "logo_mini"));
            } else {
                title_img.setImageResource(ResUtil.getDrawableId(mActivity, "lt_ic_ltlogo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String realName = real_name.getText().toString().trim();
                String idCard = id_card.getText().toString().trim();
                // Both inputs are trimmed, and a failed check shows a toast and returns without
                // sending anything.
                if (PreCheck.isAnyBlank(realName)) {
                    Toast.makeText(mActivity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PreCheck.isIdCard(idCard)) {
                    Toast.makeText(mActivity, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                doQuery(realName, idCard);
            }
        });

        iv_dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling reports status "0" with a cancel message, and the dialog closes
                // whether or not a callback is set.
                if (mCallable != null) {
                    Map<String, Object> retMap = new HashMap<>();
                    retMap.put("status", "0");
                    retMap.put("message", "取消操作");
                    mCallable.call(JsonUtil.getInstance().toJson(retMap));
                }

                dismiss();
            }
        });
    }


    private void doQuery(String realName, String idCard) {
        Map<String, Object> sentMap = new HashMap<>();
        sentMap.put("realName", realName);
        sentMap.put("idCard", idCard);
        String ts = DateUtil.getDateStrCompact(new Date());
        // The signed text is idCard, realName, ts, then KEY. Example: idCard "A1", realName "B"
        // and ts "T" give "A1BT" followed by KEY, hashed to lower-case MD5 hex.
        String mysign = idCard + realName + ts + KEY;
        String sign = MD5Util.getMd5(mysign).toLowerCase();
        sentMap.put("sign", sign);
        // The request body is this string, with the values joined in exactly as typed.
        String queryString = "idCard=" + idCard + "&realName=" + realName + "&sign=" + sign;

        // The progress tip is dismissed first thing in the response handler, on every outcome.
        ProgressUtil.showTip(mActivity, "");
        HttpUtils.asyncPost(QUERY_IDCARD_URL, queryString, new Callable<String>() {
            @Override
            public void call(String s) {
                ProgressUtil.dismiss();
                // The dialog closes before the response is parsed, so the caller always gets its
                // result after the UI is gone.
                dismiss();
                Map<String, Object> retMap = new HashMap<>();
                // A null or empty response is reported as a server error with status "0".
                if (TextUtils.isEmpty(s)) {
                    if (mCallable != null) {
                        retMap.put("status", "0");
                        retMap.put("message", "服务器异常，请重试~");
                        mCallable.call(JsonUtil.getInstance().toJson(retMap));
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String netStatus = jsonObject.getString("status");
                        // A server status of "0" means success and becomes caller status "1". The
                        // data field is itself a JSON string and is parsed a second time.
                        if ("0".equalsIgnoreCase(netStatus)) {
                            JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                            retMap.put("status", "1");
                            retMap.put("birthday", jsonData.getString("birthday"));
                            retMap.put("age", jsonData.getString("age"));
                        } else {
                            String message = jsonObject.getString("message");
                            retMap.put("status", "0");
                            retMap.put("message", message);
                        }

                        if (mCallable != null) {
                            mCallable.call(JsonUtil.getInstance().toJson(retMap));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        retMap.put("status", "0");
                        retMap.put("message", e.getMessage());
                        if (mCallable != null) {
                            mCallable.call(JsonUtil.getInstance().toJson(retMap));
                        }
                    }
                }
            }
        });
    }

    // 关闭dialog
    public void dismiss() {
        // mDialog is null until showIdCardDialog has run, so calling this earlier does nothing.
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
    }
}
