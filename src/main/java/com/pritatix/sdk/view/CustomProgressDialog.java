/*
 * Shows a progress dialog themed by the CustomProgressDialog style, with a transparent window
 * background and the lt_dialog_custom_progress layout filling the window; setMessage shows or
 * hides its text line.
 */
package com.pritatix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

public class CustomProgressDialog extends Dialog {

    private TextView tvMessage;

    public CustomProgressDialog(Context context) {
        // Style, layout and view ids are looked up by name at runtime through ResUtil.
        super(context, ResUtil.getResId(context, "style", "CustomProgressDialog"));
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        View view = LayoutInflater.from(context).inflate(ResUtil.getResId(context, "layout", "lt_dialog_custom_progress"), null);
        tvMessage = view.findViewById(ResUtil.getResId(context, "id", ResId.id.lt_tv_message));
        this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CustomProgressDialog setMessage(String message) {
        // Null or empty text hides the message view instead of leaving a blank line; returns this
        // so calls can be chained.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        } else
            tvMessage.setVisibility(View.GONE);
        return this;
    }
}
