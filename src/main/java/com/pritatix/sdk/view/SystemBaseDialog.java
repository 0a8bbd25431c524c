/*
 * Dialog whose content layout is named by a string and resolved only in onCreate; the Builder
 * collects the options and build() passes them through private setters. Orientation comes from the
 * "screenOrientation" property: blank or "0" gives 0, which selects "_landscape" layouts, and any
 * other value gives 1, which selects "_portrait" layouts. onCreate inflates the layout into a
 * SupportGrayFrameLayout and pads it to clear a display notch. It reads the notch size from
 * SharedPreferences or, the first time, asks NotchScreenManager asynchronously. An optional
 * listener receives the view and orientation before it is shown. dismiss also restores full screen
 * on the owning Activity.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.pritatix.notchlib.INotchScreen;
import com.pritatix.notchlib.NotchScreenManager;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

public class SystemBaseDialog extends Dialog {

    private boolean isAutoAdaptLayout = false;
    private Context mCtx;
    private String mContentViewName;
    private IOnCreateViewListener mOnCreateViewListener;
    private int mScreenOrientation;

    /**
     * Uses the dialog style looked up by name. This is the only constructor build() calls.
     */
    private SystemBaseDialog(Context context) {
        super(context, ResUtil.getResId(context, "style",
                ResId.id.lt_common_dialog_style));
        init(context);
    }

    private SystemBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private SystemBaseDialog(Context context, boolean cancelable, OnCancelListener onCancelListener) {
        super(context, cancelable, onCancelListener);
        init(context);
    }

    private void setOnCreateViewListener(IOnCreateViewListener onCreateViewListener) {
        this.mOnCreateViewListener = onCreateViewListener;
    }

    private void init(Context context) {
        this.mCtx = context;
        String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        // Any non-blank value other than "0" (case-insensitive), such as "1", maps to orientation
        // 1.
        if (PreCheck.isAnyBlank(screenOrientation)) {
            this.mScreenOrientation = 0;
        } else if (screenOrientation.equalsIgnoreCase("0")) {
            this.mScreenOrientation = 0;
        } else {
            this.mScreenOrientation = 1;
        }
    }

    /**
     * Only stores the name and the flag; the layout is resolved in onCreate, so this must be
     * called before the dialog is first shown.
     */
    private void setContentView(String contentViewName, boolean autoAdaptLayout) {
        this.isAutoAdaptLayout = autoAdaptLayout;
        this.mContentViewName = contentViewName;
    }

    private void setCanceled(final boolean cancel) {
        // Touches outside the dialog follow the flag.
        setCanceledOnTouchOutside(cancel);
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only the first back-key event (repeat count 0) is considered. When cancel is
                // false it is consumed so the dialog stays open; when true it falls through to the
                // default handling, which cancels.
                if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getRepeatCount() != 0) {
                    return false;
                }
                if (cancel) {
                    return false;
                }
                return true;
            }
        });
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        final NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
        notchScreenManager.setDisplayInNotch(window);
        // Auto-adapt uses the name as is; otherwise a suffix is added by orientation. For example,
        // "dlg" with orientation 1 resolves "dlg_portrait".
        int resId = this.isAutoAdaptLayout ? ResUtil.getResId(this.mCtx, "layout", this.mContentViewName) : this.mScreenOrientation == 0 ? ResUtil.getResId(this.mCtx, "layout", this.mContentViewName + "_landscape") : ResUtil.getResId(this.mCtx, "layout", this.mContentViewName + "_portrait");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        SupportGrayFrameLayout frameLayout = new SupportGrayFrameLayout(this.mCtx);
        frameLayout.setLayoutParams(layoutParams);
        final View contentView = View.inflate(this.mCtx, resId, null);
        // Cached path: the left edge (orientation 0) or the top edge (orientation 1) gets the
        // stored notch size plus 10 px. For example, 80 in landscape gives padding 90,16,16,16. A
        // stored 0 leaves the padding unchanged.
        if ((Boolean) SharedPreferencesUtil.get(this.mCtx, "has_get_notch_screen_info", false)) {
            int notchSize = (Integer) SharedPreferencesUtil.get(this.mCtx, "notch_screen_rect", 0);
            if (notchSize > 0) {
                if (this.mScreenOrientation == 0) {
                    contentView.setPadding(notchSize + 10, 16, 16, 16);
                } else {
                    contentView.setPadding(16, notchSize + 10, 16, 16);
                }
            }
        } else {
            BaseUtil.logDebugMsg("com.pritatix.sdk", "隐私协议页面获取全面屏尺寸");
            // Casts the context to Activity, so the dialog must be built with an Activity. The
            // padding is applied later in the callback, possibly after the listener below has run.
            notchScreenManager.getNotchInfo((Activity) this.mCtx, window, new INotchScreen.NotchScreenCallback() {
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    Log.i(ConstantUtil.TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);
                    if (notchScreenInfo.hasNotch) {
                        for (Rect rect : notchScreenInfo.notchRects) {
                            Log.i(ConstantUtil.TAG, "notch screen Rect =  " + rect.toShortString());
                            if (SystemBaseDialog.this.mScreenOrientation == 0) {
                                // In landscape, only notch rects with a right edge under 200 px
                                // are used. A right edge of 0 or less is replaced by 35 dp.
                                if (rect.right < 200) {
                                    if (rect.right <= 0) {
                                        rect.right = ApkUtil.dp2px(SystemBaseDialog.this.mCtx, 35.0f);
                                    }
                                    SharedPreferencesUtil.put(SystemBaseDialog.this.mCtx, "notch_screen_rect", rect.right);
                                    contentView.setPadding(rect.right + 10, 16, 16, 16);
                                }
                            } else if (rect.bottom > 0) {
                                SharedPreferencesUtil.put(SystemBaseDialog.this.mCtx, "notch_screen_rect", rect.bottom);
                                contentView.setPadding(16, rect.bottom + 10, 16, 16);
                            } else {
                                rect.bottom = ApkUtil.dp2px(SystemBaseDialog.this.mCtx, 35.0f);
                                SharedPreferencesUtil.put(SystemBaseDialog.this.mCtx, "notch_screen_rect", rect.bottom);
                                contentView.setPadding(16, rect.bottom + 10, 16, 16);
                            }
                        }
                    }
                }
            });
            // The flag is written as soon as the request is made, not inside the callback. Later
            // dialogs therefore use the cached size, which stays 0 when no notch was reported.
            SharedPreferencesUtil.put(this.mCtx, "has_get_notch_screen_info", true);
        }
        if (contentView != null) {
            frameLayout.addView(contentView);
        }
        if (this.mOnCreateViewListener != null) {
            // Runs synchronously in onCreate, before setContentView below, with the inflated view
            // and the resolved orientation.
            this.mOnCreateViewListener.setViewAction(contentView, this.mScreenOrientation);
        }
        setContentView(frameLayout);
    }

    /**
     * Full screen is restored after dismissing. Errors, for example from a non-Activity context,
     * are printed and swallowed.
     */
    public void dismiss() {
        super.dismiss();
        try {
            PhoneUtil.setFullScreen((Activity) this.mCtx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects options and applies them in build(). Each setter returns the builder for chaining.
     */
    public static class Builder {
        private final SystemBaseDialogParams params;

        private static class SystemBaseDialogParams {
            public Context mCtx;
            public String mContentViewName;
            public boolean mOutsideCancle;
            public IOnCreateViewListener mOnCreateViewListener;
            public int mScreenOrientation;
            public boolean isAutoAdaptLayout;
            public boolean needPaddingTop;

            public SystemBaseDialogParams(Context context) {
                this.isAutoAdaptLayout = false;
                this.needPaddingTop = false;
                this.mCtx = context;
            }
        }

        public Builder(Context context) {
            this.params = new SystemBaseDialogParams(context);
        }

        public Builder setOnCreateViewListener(IOnCreateViewListener onCreateViewListener) {
            this.params.mOnCreateViewListener = onCreateViewListener;
            return this;
        }

        public Builder setNeedPaddingTop(boolean needPaddingTop) {
            this.params.needPaddingTop = needPaddingTop;
            return this;
        }

        public Builder setContentView(String contentViewName, boolean autoAdaptLayout) {
            this.params.mContentViewName = contentViewName;
            this.params.isAutoAdaptLayout = autoAdaptLayout;
            return this;
        }

        public Builder setCanceled(boolean outsideCancel) {
            this.params.mOutsideCancle = outsideCancel;
            return this;
        }

        /**
         * Always uses the default-style constructor, then applies the stored name, listener and
         * cancel flag.
         */
        public SystemBaseDialog build() {
            SystemBaseDialog systemBaseDialog = new SystemBaseDialog(this.params.mCtx);
            systemBaseDialog.setContentView(this.params.mContentViewName, this.params.isAutoAdaptLayout);
            systemBaseDialog.setOnCreateViewListener(this.params.mOnCreateViewListener);
            systemBaseDialog.setCanceled(this.params.mOutsideCancle);
            return systemBaseDialog;
        }
    }

    /**
     * Callback for customizing the inflated content view. orientation is 0 or 1, as resolved in
     * init.
     */
    public interface IOnCreateViewListener {
        void setViewAction(View view, int screenOrientation);
    }
}
