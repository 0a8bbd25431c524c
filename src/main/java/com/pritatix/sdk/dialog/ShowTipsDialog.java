/*
 * Shows a non-cancelable alert whose title, text and button count come from a JSON string, and
 * reports which button was pressed to a Callable: 1 for confirm, 0 for cancel. The constructor
 * parses the JSON, and showTips builds and shows the alert.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.Map;

/**
 * 用于展示提示
 *
 */
public class ShowTipsDialog {

    /**
     * These defaults stay only if parsing throws before the fields are assigned; a key missing
     * from valid JSON leaves its field null.
     */
    private String mTitle = "温馨提示";
    private String mTips = "";
    private String mBtnCount = "1";
    private Activity mActivity;
    private Callable mCallable;

    public ShowTipsDialog(Activity activity, String tipInfo, Callable callable) {
        mActivity = activity;
        mCallable = callable;

        try {
            // A value that is not a String throws ClassCastException, which is caught below, so
            // fields assigned before it keep their new values.
            Map<String, Object> tipMap = JsonUtil.getInstance().fromJson(tipInfo, Map.class);
            mTitle = (String) tipMap.get("title");
            mTips = (String) tipMap.get("tips");
            mBtnCount = (String) tipMap.get("btnCount");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTips() {
        // 创建提示对话框
        CustomAlertDialog tipsDialog = new CustomAlertDialog(mActivity).setTitle(mTitle).setMessage(mTips);

        tipsDialog.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCallable != null) {
                    mCallable.call(1);
                }
            }
        });

        tipsDialog.setCancelable(false);
        // Only exactly "2" adds the cancel button; any other value, including null, shows the
        // confirm button alone.
        if ("2".equals(mBtnCount)) {
            tipsDialog.setNegativeButton(
                    ResUtil.getString(mActivity, "lt_cancel_text"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mCallable != null) {
                                mCallable.call(0);
                            }
                        }
                    });

        }

        tipsDialog.create().show();
    }
}
