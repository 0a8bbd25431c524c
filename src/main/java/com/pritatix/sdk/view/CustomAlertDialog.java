/*
 * Builds and shows a message dialog with a title, a message and one or two buttons, using one of
 * three renderings: a CustomScaleDialog on the custom_scale_dialog layout, a CustomScaleDialog on
 * a game-specific prefixed layout, or a platform AlertDialog when neither layout resource is
 * found. Callers collect text, listeners and cancelability through the chained setters, then call
 * create(), then show() or dismiss(); before create() those two do nothing. On the
 * CustomScaleDialog paths, text and button wiring are deferred to an on-create-view callback that
 * reads the fields when the view is built. The AlertDialog path copies the fields into its builder
 * inside create() instead.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 自定义ALert Dialog.
 *
 * 该类会使用定义的布局文件，若找不到就加载系统样式的ALert Dialog
 *
 */
public class CustomAlertDialog {

    private Activity mActivity;
    private String mTitle;
    private String mMessage;
    private String mPositiveBtnName;        // 积极按钮名称
    private String mNegativeBtnName;        // 拒绝按钮名称

    private DialogInterface.OnClickListener mPositiveBtnListener;
    private DialogInterface.OnClickListener mNegativeBtnListener;

    /**
     * Defaults to true; create() copies it into whichever dialog it builds, and initDialogContent
     * applies it again to the inner Dialog.
     */
    private boolean isCancelable = true;

    // 自定义布局
    private CustomScaleDialog mDialog;
    // 系统布局
    private AlertDialog mAlertDialog;
    /**
     * Game identifier read once from properties at construction; create() uses it only to pick the
     * layout prefix.
     */
    private String mGame;
    public CustomAlertDialog(Activity activity) {
        mActivity = activity;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    }

    /**
     * Only stores the text, which must be non-null because toString() is called on it; the private
     * overload writes it into the view later.
     */
    public CustomAlertDialog setTitle(CharSequence title) {
        mTitle = title.toString();
        return this;
    }

    /**
     * An empty or null title leaves the layout's title area untouched. When the layout has an
     * alertdialog_title container it is made visible and the text view is found inside it;
     * otherwise the text view is found from the root. An id above zero from ResUtil.getResId
     * counts as found.
     */
    private void setTitle(View view, String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }

        View titleView = null;
        int dialog_title = ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_title);

        if(dialog_title > 0){
            titleView = view.findViewById(dialog_title);
        }
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            TextView textView = titleView.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_title_text));
            textView.setText(title);
        } else {
            TextView textView = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_title_text));
            textView.setText(title);
        }
    }

    /**
     * Only stores the text, which must be non-null; the private overload writes it into the view
     * when content is bound.
     */
    public CustomAlertDialog setMessage(CharSequence message) {
        mMessage = message.toString();
        return this;
    }

    /**
     * Sets the message text, then sets the root's minimum width to the measured single-line text
     * width, capped at half the screen width in landscape or 70% in portrait. Example: on a
     * 1920x1080 landscape screen the cap is 960, so text measuring 1200 px gives a minimum width
     * of 960, while text measuring 400 px gives 400.
     */
    private void setMessage(View view, String message) {
        TextView messageView = view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.alertdialog_message));
        messageView.setText(message);

        String language = PhoneUtil.getLanguage(mActivity);
        // Matches "en" alone or any "en-" tag; other languages keep the layout's own gravity.
        if (language.equals("en") || language.startsWith("en-")) {
            messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        float textMessageWidth = messageView.getPaint().measureText(message);
        DisplayMetrics dm = new DisplayMetrics();
        (this.mActivity).getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(dm.widthPixels > dm.heightPixels){
            dm.widthPixels = (int)(dm.widthPixels *0.5);
        }else{
            dm.widthPixels = (int)(dm.widthPixels *0.7);
        }

        int messageWidth = (int)textMessageWidth;
        if(messageWidth > dm.widthPixels ){
            messageWidth = dm.widthPixels;
        }

        view.setMinimumWidth(messageWidth);
    }

    /**
     * Stores the label, which must be non-null, and the listener; on the custom layouts two
     * buttons appear only when both this and the positive label are set.
     */
    public CustomAlertDialog setNegativeButton(CharSequence btnName,
            DialogInterface.OnClickListener listener) {
        this.mNegativeBtnName = btnName.toString();
        this.mNegativeBtnListener = listener;
        return this;
    }

    public CustomAlertDialog setPositiveButton(CharSequence btnName,
            DialogInterface.OnClickListener listener) {
        this.mPositiveBtnName = btnName.toString();
        this.mPositiveBtnListener = listener;
        return this;
    }

    public CustomAlertDialog setCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
        return this;
    }

    /**
     * createDialog() runs first; when it produced a dialog the other two renderings are skipped.
     */
    public CustomAlertDialog create() {
        createDialog();
        if (mDialog != null) {
            return this;
        }

        String prefix = "lt";
        // 游戏ID为数字,而且不是以2开始则使用jys_custom_alert_dialog；否则使用lt_custom_alert_dialog
        if(PreCheck.isNum(mGame) && !mGame.startsWith("2")){
            prefix = "jys";
        }

        int rootId = ResUtil.getResId(mActivity, "layout", prefix + "_custom_alert_dialog");
        View root = null;
        // The inflated root is used only to decide between the two renderings; the
        // CustomScaleDialog is given the layout again by name.
        if (rootId > 0) {
            root = View.inflate(mActivity, rootId, null);
        }
        if (root != null) {
            mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.DIALOG_TYPE_NORMAL);
            mDialog.setContentView(prefix + "_custom_alert_dialog", true);
            mDialog.setDialogName("ltAlertDialog");
            mDialog.setCancelable(isCancelable);
            // Content is bound when the dialog's view is created, not during create().
            mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
                @Override
                public void setViewAction(View contentView, int orientation) {
                    initDialogContent(mDialog.getDialog(), contentView);
                }
            });
        } else {
            // Platform fallback: the fields are read now, so setters called after create() do not
            // reach this dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mTitle);
            builder.setMessage(mMessage);
            builder.setCancelable(isCancelable);
            builder.setNegativeButton(mNegativeBtnName, mNegativeBtnListener);
            builder.setPositiveButton(mPositiveBtnName, mPositiveBtnListener);
            mAlertDialog = builder.create();
        }
        return this;
    }

    /**
     * Prefers the custom dialog, else the platform one; if create() has not run, nothing is shown.
     */
    public void show() {
        if (mDialog != null) {
            mDialog.show(mActivity);
        } else if (mAlertDialog != null) {
            mAlertDialog.show();
        }
    }

    /**
     * Dismisses whichever dialog create() built; if none exists the call does nothing.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Builds the primary rendering on custom_scale_dialog; when that layout is missing it returns
     * with mDialog still null, which sends create() to its fallbacks.
     */
    private void createDialog() {
        int layoutId = ResUtil.getResId(mActivity, "layout", ResId.layout.custom_scale_dialog);
        if(layoutId <= 0){
            return;
        }

        mDialog = new CustomScaleDialog();
        mDialog.setContentView("custom_scale_dialog", true);
        mDialog.setDialogName("alertDialog");

        mDialog.setCancelable(isCancelable);

        FragmentManager fm = mActivity.getFragmentManager();
        // When the fragment found under this id is a visible CustomScaleDialog, cloneDialog is
        // called on it with the new dialog; otherwise fixed layout ratios are set.
        Fragment oldFrag = fm.findFragmentById(fm.getBackStackEntryCount());
        if (oldFrag instanceof CustomScaleDialog && oldFrag.isVisible()) {
            ((CustomScaleDialog) oldFrag).cloneDialog(mDialog);
        } else {
            mDialog.setLayoutRatio(0.96f, -1, 0.75f, -1, 1.78f);
        }
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View contentView, int orientation) {
                initDialogContent(mDialog.getDialog(), contentView);

                // 调整文本显示
                adjustTextSize(mActivity, contentView);
            }
        });
        mDialog.setCanceledOnTouchOutside(true); // 点击空白处取消对话框
        // On this path the back key calls only the negative listener, passing null as the
        // DialogInterface; no positive action runs.
        mDialog.setKeyListener(new CustomScaleDialog.KeyListener() {
            @Override
            public void pressBackKey() {
                if (mNegativeBtnListener != null) {
                    mNegativeBtnListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    /**
     * Scales title, message and button text to their laid-out heights. Heights are only known once
     * layout is done, so the work waits for a pre-draw pass, and the listener removes itself first
     * so the sizing happens once.
     */
    private void adjustTextSize(final Activity context, final View contentView) {
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);

                //获取对应view的高度
                //alertdialog_title
                int tid = ResUtil.getResId(context, "id", ResId.id.alertdialog_title_text);
                TextView tv = contentView.findViewById(tid);
                // Title text is 75% of its view height in px, for example 40 px tall gives 30 px.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getHeight() * 0.75f);

                int mid = ResUtil.getResId(context, "id", ResId.id.alertdialog_message);
                TextView mv = contentView.findViewById(mid);
                // Integer division runs first, sizing the text as if for five lines: a 203 px view
                // gives 203 / 5 = 40, times 0.8 = 32 px.
                mv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mv.getHeight() / 5 * 0.8f);

                int bid = ResUtil.getResId(context, "id", ResId.id.btn_negative);
                Button bv = null;
                // negative可见时同时调整positive和negative, 否则只调整single
                bv = contentView.findViewById(bid);
                // With the negative button shown, the positive one is sized here and the negative
                // one by the shared line below; otherwise bv is switched to the single button.
                if (bv.getVisibility() != View.GONE) {
                    int pid = ResUtil.getResId(context, "id", ResId.id.btn_positive);
                    Button pv = contentView.findViewById(pid);
                    pv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pv.getHeight() / 2 * 0.8f);
                } else {// GONE则只显示single
                    bid = ResUtil.getResId(context, "id", ResId.id.btn_single);
                    bv = contentView.findViewById(bid);
                }
                // Half the button height, halved as an integer, times 0.8: 51 px gives 25 × 0.8 =
                // 20 px. Returning true lets this frame draw.
                bv.setTextSize(TypedValue.COMPLEX_UNIT_PX, bv.getHeight() / 2 * 0.8f);
                return true;
            }
        });
    }

    /**
     * Binds the stored fields into the view of either CustomScaleDialog rendering. Two buttons are
     * used only when both labels are non-null; any other combination uses the single button.
     */
    private void initDialogContent(final Dialog dialog, View contentView) {
        setTitle(contentView, mTitle);
        setMessage(contentView, mMessage);
        dialog.setCancelable(isCancelable);

        if((mPositiveBtnName != null) && (mNegativeBtnName != null)){//mPositiveBtnName --- mNegativeBtnName 显示positive和negative
            Button positiveButton = contentView.findViewById(
                    ResUtil.getResId(mActivity, "id", ResId.id.btn_positive));
            positiveButton.setText(mPositiveBtnName);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPositiveBtnListener != null)
                        mPositiveBtnListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    // Each button runs its listener with a null DialogInterface and then dismisses
                    // the dialog, even when no listener was set.
                    dialog.dismiss();
                }
            });
            Button negativeButton = contentView.findViewById(
                    ResUtil.getResId(mActivity, "id", ResId.id.btn_negative));
            negativeButton.setText(mNegativeBtnName);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mNegativeBtnListener != null)
                        mNegativeBtnListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });
        }else{ //显示single
            Button positiveButton = contentView.findViewById(
                    ResUtil.getResId(mActivity, "id", ResId.id.btn_single));
            // Label order: positive label, else negative label, else the lt_confirm_text string.
            String showText = mPositiveBtnName != null ? mPositiveBtnName : mNegativeBtnName;

            //如果都为空显示"确定"
            if(showText == null){
                showText = ResUtil.getString(mActivity, ResId.string.lt_confirm_text);
            }
            positiveButton.setText(showText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both listeners run, positive then negative, so a caller that set only one
                    // button still gets its callback from the single button.
                    if (mPositiveBtnListener != null)
                        mPositiveBtnListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    if (mNegativeBtnListener != null)
                        mNegativeBtnListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });
            positiveButton.setVisibility(View.VISIBLE);

            // 布局中有btn_two时隐藏整个双按钮区域
            int twoButtonLayoutId = ResUtil.getResId(mActivity, "id", ResId.id.btn_two);
            View twoButtonLayout = null;
            if(twoButtonLayoutId > 0){
                twoButtonLayout = contentView.findViewById(twoButtonLayoutId);
            }
            if (twoButtonLayout != null) {
                twoButtonLayout.setVisibility(View.GONE);
            } else {// 没有btn_two的布局, 分别隐藏两个按钮
                positiveButton = contentView.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_positive));
                positiveButton.setVisibility(View.GONE);

                Button negativeButton = contentView.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.btn_negative));
                negativeButton.setVisibility(View.GONE);
            }
        }
    }
}
