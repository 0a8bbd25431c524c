/*
 * Builds a permission prompt on a CustomScaleDialog that shows an icon, a title, a message and two
 * buttons. The constructor creates the dialog and registers a create-view callback. That callback
 * finds the views, fills them from mIcon, mTitle and mMsg as they are at the time it runs, and
 * wires both buttons to dismiss the dialog and then notify the listener. For that reason the
 * setters must be called before the callback runs, which in practice means before show().
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

public class PermissionConfirmDialog {
    private String mIcon;
    private String mTitle;
    private String mMsg;
    private Context mContext;
    private CustomScaleDialog mDialog;
    private PermissionTipListener mListener;

    private TextView alertdialog_title_text;
    private TextView tv_content;
    private TextView btn_cancle;
    private ImageView iv_icon;
    private Button btn_positive;

    public PermissionConfirmDialog(Context context) {
        mContext=context;
        setContentView();
    }

    private void setContentView() {
        mDialog = CustomScaleDialog.newInstance(mContext,
                CustomScaleDialog.DIALOG_TYPE_NORMAL);
        mDialog.setContentView("lt_permission_confirm_dialog", true);
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {

            @Override
            public void setViewAction(View v, int orientation) {
                // Views are found by name through ResUtil, so the layout
                // "lt_permission_confirm_dialog" must contain every one of these ids.
                iv_icon = (ImageView) v.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
                alertdialog_title_text = (TextView) v.findViewById(ResUtil.getResId(mContext, "id", "alertdialog_title_text"));
                tv_content = (TextView) v.findViewById(ResUtil.getResId(mContext, "id", "tv_content"));
                btn_positive = (Button) v.findViewById(ResUtil.getResId(mContext, "id", "btn_positive"));
                btn_cancle = (TextView) v.findViewById(ResUtil.getResId(mContext, "id", "btn_cancle"));

                // mIcon is used as a drawable name. Only setIcon replaces a blank name with a
                // default, so if setIcon is never called, mIcon stays null here.
                iv_icon.setImageResource(ResUtil.getResId(mContext, "drawable", mIcon));
                alertdialog_title_text.setText(mTitle);
                tv_content.setText(mMsg);

                btn_positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the listener runs, on both buttons.
                        dismiss();
                        if (mListener!=null){
                            mListener.confirm();
                        }
                    }
                });

                btn_cancle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (mListener!=null){
                            mListener.cancle();
                        }
                    }
                });

            }
        });
    }

    public void setListener(PermissionTipListener listener) {
        this.mListener = listener;
    }

    public void setIcon(String icon) {
        // A blank name, as judged by PreCheck.isAnyBlank, falls back to a built-in drawable name.
        mIcon = PreCheck.isAnyBlank(icon)?"lt_ic_permission_phone":icon;
    }

    public void setTitle(String mTitle) {
        // A blank title falls back to a fixed default.
        this.mTitle = PreCheck.isAnyBlank(mTitle)?"提示":mTitle;
    }

    public void setMsg(String mMsg) {
        // A blank message falls back to a fixed placeholder text.
        this.mMsg = PreCheck.isAnyBlank(mMsg)?"无内容":mMsg;
    }

    public void show(){
        if (mDialog!=null){
            // The context is cast to Activity, so the constructor must be given an Activity.
            mDialog.show((Activity)mContext);
        }
    }

    public void dismiss(){
        if (mDialog!=null){
            mDialog.dismiss();
        }
    }

    public interface PermissionTipListener{
        void confirm();
        void cancle();
    }
}
