/*
 * Shows and hides loading dialogs for an activity, keeping each dialog in a static slot: ppd holds
 * a platform ProgressDialog, while pd, pd_payTip and pd_wechatPay hold CustomProgressDialog
 * instances. Every show method returns early for a null, finishing or destroyed activity, records
 * the activity in the shared weak reference, and builds a new dialog only when its slot is empty
 * or the dialog there is no longer showing. Each dismiss method closes and nulls its slots, then
 * asks PhoneUtil to restore full screen on the most recently recorded activity. The pay and WeChat
 * slots are separate from pd and ppd, so those dialogs can be open alongside them and need their
 * own dismiss calls.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;

import com.pritatix.sdk.view.CustomProgressDialog;

import java.lang.ref.WeakReference;

public class ProgressUtil {
    /**
     * Passed as GravityStyle to the int overload of show, which applies it to the dialog window.
     */
    public static int TOP = Gravity.TOP;// 48：顶部居中
    public static int BOTTOM = Gravity.BOTTOM;// 80：底部居中

    /**
     * Shared by the three-argument show, showTip and showTipSupportCancelable, so only one of
     * those dialogs can be open at a time; dismiss() closes it.
     */
    private static CustomProgressDialog pd;
    /**
     * Used only by showPayTip and dismissPayTip.
     */
    private static CustomProgressDialog pd_payTip;
    /**
     * Used only by showWechatPayTip and dismissWechatPayTip.
     */
    private static CustomProgressDialog pd_wechatPay;
    /**
     * Shared by the two show overloads that build a ProgressDialog; dismiss() closes it together
     * with pd.
     */
    private static ProgressDialog ppd;
    /**
     * Overwritten by every show call; the dismiss methods read it to restore full screen. It is
     * weak so the static field does not keep a closed activity alive.
     */
    private static WeakReference<Activity> reference;

    /**
     * # 显示进度提示框 # 显示常规的弹出框样式
     *
     * @param activity
     * @param title
     * @param message
     */
    public static void show(Activity activity, String title, String message, DialogInterface.OnCancelListener cancelCallback) {
        // Nothing is stored or shown when the activity cannot host a dialog.
        if (isDestroyed(activity)) return;
        reference = new WeakReference<>(activity);
        Activity pContext = reference.get();
        if (pContext == null) return;

        // If this slot's dialog is still visible, the call does nothing, and its title, message
        // and listener are ignored.
        if (ppd == null || !ppd.isShowing()) {
            ppd = new ProgressDialog(pContext);
            ppd.setOwnerActivity(pContext);
            ppd.setTitle(title);
            ppd.setMessage(message);
            // The back key cancels the dialog, which runs cancelCallback.
            ppd.setCancelable(true);
            ppd.setOnCancelListener(cancelCallback);
            ppd.show();
        }
    }

    /**
     * # 显示进度提示框 # 经过封装处理的, 降低透明度, 且有边框的样式
     *
     * @param activity
     * @param GravityStyle
     * @param message
     */
    public static void show(Activity activity, int GravityStyle, String message, DialogInterface.OnCancelListener cancelCallback) {
        if (isDestroyed(activity)) return;
        reference = new WeakReference<>(activity);
        Activity pContext = reference.get();
        if (pContext == null) return;

        if (ppd == null || !ppd.isShowing()) {
            // The style is found by name; getIdentifier returns 0 when no "CustomDialog" style
            // exists in the app package.
            int preStyle = ResUtil.getResId(pContext, "style", "CustomDialog");
            ppd = new ProgressDialog(pContext, preStyle);
            ppd.setOwnerActivity(pContext);
            ppd.setMessage(message);
            ppd.setCancelable(true);
            // The gravity is set on the window before show(), so the dialog opens at the top or
            // bottom.
            ppd.getWindow().setGravity(GravityStyle);
            ppd.setOnCancelListener(cancelCallback);
            ppd.show();
        }
    }

    /**
     * # 显示进度提示框 # 经过封装处理的, 降低透明度, 且有边框的样式
     *
     * @param activity
     * @param message
     */
    public static void show(Activity activity, String message, DialogInterface.OnCancelListener cancelCallback) {
        if (isDestroyed(activity)) return;
        reference = new WeakReference<>(activity);
        Activity pContext = reference.get();
        if (pContext == null) return;

        if (pd == null || !pd.isShowing()) {
            pd = new CustomProgressDialog(pContext);
            pd.setOwnerActivity(pContext);
            pd.setMessage(message);
            pd.setCancelable(true);
            pd.setOnCancelListener(cancelCallback);
            pd.show();
        }
    }

    /**
     * 显示不可取消提示框
     *
     * @param activity
     * @param message
     */
    public static void showTip(Activity activity, String message) {
        if (isDestroyed(activity)) return;
        reference = new WeakReference<>(activity);
        Activity pContext = reference.get();
        if (pContext == null) return;

        if (pd == null || !pd.isShowing()) {
            pd = new CustomProgressDialog(pContext);
            pd.setOwnerActivity(pContext);
            pd.setMessage(message);
            // Neither the back key nor a touch outside closes this dialog; only dismiss() does.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
    }

    /**
     * 显示可取消,(back取消)提示框
     * 并支持：按空白地方弹框消失
     *
     * @param activity
     * @param message
     * @param cancelable
     */
    public static void showTipSupportCancelable(Activity activity, String message, boolean cancelable) {
        if (isDestroyed(activity)) return;
        reference = new WeakReference<>(activity);
        Activity pContext = reference.get();
        if (pContext == null) return;
        if (pd == null || !pd.isShowing()) {
            pd = new CustomProgressDialog(pContext);
            pd.setOwnerActivity(pContext);
            pd.setMessage(message);
            // The back key follows the cancelable flag, and no cancel listener is attached, so
            // cancelling only closes the dialog.
            pd.setCancelable(cancelable);
            pd.setCanceledOnTouchOutside(true);
            pd.show();
        }
    }

    /**
     * 关闭加载框
     */
    public static void dismiss() {
        // The slot is nulled even when the dialog is already hidden, so the next show call builds
        // a fresh dialog.
        if (ppd != null) {
            // The dialog is dismissed only while its owner activity still exists.
            if (ppd.isShowing() && !ppd.getOwnerActivity().isDestroyed())
                ppd.dismiss();
            ppd = null;
        }

        if (pd != null) {
            if (pd.isShowing() && !pd.getOwnerActivity().isDestroyed())
                pd.dismiss();
            pd = null;
        }
        // reference.get() may be null if the activity has been collected; any exception from
        // PhoneUtil is printed, not thrown.
        if (reference != null) {
            try {
                PhoneUtil.setFullScreen(reference.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * A non-cancelable tip in its own slot, so it can appear on top of a pd or ppd dialog.
     */
    public static void showPayTip(Activity activity, String message) {
        if (isDestroyed(activity)) return;
        reference = new WeakReference<>(activity);
        Activity pContext = reference.get();
        if (pContext == null) return;

        if (pd_payTip == null || !pd_payTip.isShowing()) {
            pd_payTip = new CustomProgressDialog(pContext);
            pd_payTip.setOwnerActivity(pContext);
            pd_payTip.setMessage(message);
            pd_payTip.setCancelable(false);
            pd_payTip.setCanceledOnTouchOutside(false);
            pd_payTip.show();
        }
    }

    public static void dismissPayTip() {
        if (pd_payTip != null) {
            if (pd_payTip.isShowing() && !pd_payTip.getOwnerActivity().isDestroyed())
                pd_payTip.dismiss();
            pd_payTip = null;
        }
        if (reference != null) {
            try {
                PhoneUtil.setFullScreen(reference.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The back key cancels this tip and runs cancelCallback, but a touch outside does not.
     */
    public static void showWechatPayTip(Activity activity, String message, DialogInterface.OnCancelListener cancelCallback) {
        if (isDestroyed(activity)) return;
        reference = new WeakReference<>(activity);
        Activity pContext = reference.get();
        if (pContext == null) return;

        if (pd_wechatPay == null || !pd_wechatPay.isShowing()) {
            pd_wechatPay = new CustomProgressDialog(pContext);
            pd_wechatPay.setOwnerActivity(pContext);
            pd_wechatPay.setMessage(message);
            pd_wechatPay.setCancelable(true);
            pd_wechatPay.setCanceledOnTouchOutside(false);
            pd_wechatPay.show();
            // The listener is attached after show() on the same dialog object, so a later back
            // press still triggers it.
            pd_wechatPay.setOnCancelListener(cancelCallback);
        }
    }

    public static void dismissWechatPayTip() {
        if (pd_wechatPay != null) {
            if (pd_wechatPay.isShowing() && !pd_wechatPay.getOwnerActivity().isDestroyed())
                pd_wechatPay.dismiss();
            pd_wechatPay = null;
        }
        if (reference != null) {
            try {
                PhoneUtil.setFullScreen(reference.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17, so below that level only null and finishing
     * activities are detected.
     */
    public static boolean isDestroyed(Activity activity) {
        if (activity == null || activity.isFinishing()) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return true;
        }
        return false;
    }
}
