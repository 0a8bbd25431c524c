/*
 * Builds and shows two-button tip dialogs for the SDK's account, binding, login and recharge
 * prompts through one shared instance. Each public show method resolves its title, message and
 * button labels from string resources by name with ResUtil, then hands them to a private
 * showDialog. showDialog builds an OverseaCommonDialog, wires the two buttons to the caller's
 * DClickListener, and pushes the dialog onto the shared DialogStack. A listener callback that
 * returns false, or a null listener, lets the button's default action run: the left button calls
 * cleanAll and the right button calls back.
 */
package com.pritatix.sdk.overseaui.view;

import android.app.Activity;
import android.view.View;

import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;

public class OverseaShowTipDialogManager {

    // 单例类： 懒汉式单例模式-静态内部类
    private static class DialogManagerHolder {
        /**
         * The JVM initializes this holder class the first time getInstanse reads INSTANCE. That
         * gives exactly one manager, created lazily, without any explicit locking.
         */
        private static final OverseaShowTipDialogManager INSTANCE
                = new OverseaShowTipDialogManager();
    }

    /**
     * 提供对外访问实例的点入口
     */
    public static OverseaShowTipDialogManager getInstanse() {
        // Every call returns the same object. The manager keeps no fields, so it holds no
        // per-dialog state between calls.
        return DialogManagerHolder.INSTANCE;
    }

    /**
     * Either method may do its own work and still return false to let the default close (left) or
     * back (right) action run afterwards.
     */
    public interface DClickListener {

        /**
         * 左键点击事件
         * @return true  覆盖基类事件，false 依然执行基类的左键点击事件
         */
        boolean left();

        /**
         * 右键点击事件
         * @return true  覆盖基类事件，false 依然执行基类的右键点击事件
         */
        boolean right();
    }

    /**
     * 显示游客创建提示
     */
    public void showGuestCreate(final Activity mActivity,
            final DClickListener listener) {

        // Resources are looked up by key name on every call. The labels therefore come from
        // whatever resources the given activity resolves at that moment, for example its current
        // locale.
        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_hint_text"),
                ResUtil.getString(mActivity, "lt_guest_create_msg"),
                ResUtil.getString(mActivity, "lt_confirm_text"),
                ResUtil.getString(mActivity, "lt_cancel_text"),
                listener
        );
    }

    /**
     * 显示撤销隐私政策
     */
    public void showCancelPrivacyPolicy(final Activity mActivity,
            final DClickListener listener) {

        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_hint_text"),
                ResUtil.getString(mActivity, "lt_cancel_privacy_policy_msg"),
                ResUtil.getString(mActivity, "lt_confirm_text"),
                ResUtil.getString(mActivity, "lt_back_text"),
                listener
        );
    }

    /**
     * 显示无绑定账号
     */
    public void showNoBindAccount(final Activity mActivity,
            final DClickListener listener) {

        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_switch_account_text"),
                ResUtil.getString(mActivity, "lt_switch_without_bind_msg"),
                ResUtil.getString(mActivity, "lt_continue_switch_text"),
                ResUtil.getString(mActivity, "lt_cancel_text"),
                listener
        );
    }

    /**
     * 显示切换账号提示
     */
    public void showSwitchRemind(final Activity mActivity,
            final DClickListener listener) {

        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_hint_text"),
                ResUtil.getString(mActivity, "lt_switch_remind_msg"),
                ResUtil.getString(mActivity, "lt_confirm_text"),
                ResUtil.getString(mActivity, "lt_cancel_text"),
                listener
        );
    }

    /**
     * 显示绑定提示
     */
    public void showBindRemind(final Activity mActivity, final DClickListener listener) {

        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_hint_text"),
                ResUtil.getString(mActivity, "lt_bind_remind_msg"),
                ResUtil.getString(mActivity, "lt_confirm_text"),
                ResUtil.getString(mActivity, "lt_cancel_text"),
                listener
        );
    }

    /**
     * 显示账号已绑定
     */
    public void showAccountBinded(final Activity mActivity,
            final DClickListener listener) {

        // The true argument becomes the noRightButton flag passed to the OverseaCommonDialog
        // constructor. A right-button label and handler are still set here, so what the dialog
        // shows depends on how that class uses the flag.
        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_hint_text"),
                ResUtil.getString(mActivity, "lt_account_binded_msg"),
                ResUtil.getString(mActivity, "lt_confirm_text"),
                ResUtil.getString(mActivity, "lt_cancel_text"),
                true,
                listener

        );
    }

    /**
     * 显示游客升级
     */
    public void showGuestUpgrade(final Activity mActivity,
            final DClickListener listener) {

        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_hint_text"),
                ResUtil.getString(mActivity, "lt_guest_upgrade_msg"),
                ResUtil.getString(mActivity, "lt_confirm_text"),
                ResUtil.getString(mActivity, "lt_cancel_text"),
                listener
        );
    }

    /**
     * 显示激活
     */
    public void showActivateGame(final Activity mActivity,
            final DClickListener listener) {

        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_hint_text"),
                ResUtil.getString(mActivity, "lt_activate_game_msg"),
                ResUtil.getString(mActivity, "lt_confirm_text"),
                ResUtil.getString(mActivity, "lt_cancel_text"),
                listener
        );
    }

    /**
     * 自动登录失败
     */
    public void showAutoLoginFail(final Activity mActivity,
            final DClickListener listener) {

        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_hint_text"),
                ResUtil.getString(mActivity, "lt_auto_login_fail_msg"),
                ResUtil.getString(mActivity, "lt_confirm_text"),
                ResUtil.getString(mActivity, "lt_cancel_text"),
                listener
        );
    }

    /**
     * 封号 禁止充值登录
     */
    public void showBanLoginForViolationRecharge(final Activity mActivity,
            final DClickListener listener) {

        // Here the button order differs from most prompts: the help label goes in the left slot
        // and confirm in the right. A listener's left() therefore handles help, and its right()
        // handles confirm.
        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_hint_text"),
                ResUtil.getString(mActivity, "lt_account_recharge_due_nologin"),
                ResUtil.getString(mActivity, "lt_login_help_text"),
                ResUtil.getString(mActivity, "lt_confirm_text"),
                listener
        );
    }

    /**
     * 不能充值 提示
     */
    public void showBanRecharge(final Activity mActivity,
            final DClickListener listener) {
        // This uses the same help/confirm button layout as showBanLoginForViolationRecharge, but
        // with the message for an account that may still log in.
        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_hint_text"),
                ResUtil.getString(mActivity, "lt_account_recharge_due"),
                ResUtil.getString(mActivity, "lt_login_help_text"),
                ResUtil.getString(mActivity, "lt_confirm_text"),
                listener

        );
    }

    /**
     * 游客未绑定时提示前往绑定
     */
    public void showGuestGotoBind(final Activity mActivity,
            final DClickListener listener) {

        // The resource ending in "_right" fills the left button slot, and the one ending in
        // "_left" fills the right slot. Callbacks follow the slot, so left() fires for the
        // "_right" text.
        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_guest_no_bind_title"),
                ResUtil.getString(mActivity, "lt_guest_no_bind_content"),
                ResUtil.getString(mActivity, "lt_guest_no_bind_right"),
                ResUtil.getString(mActivity, "lt_guest_no_bind_left"),
                listener
        );
    }

    /**
     * 非海外用户弹窗
     */
    public void showNonOverseasUsersDialog(final Activity mActivity, final DClickListener listener) {

        // Like showAccountBinded, this passes true for noRightButton. It also uses the
        // help/confirm layout, so left() is the help action.
        showDialog(mActivity,
                ResUtil.getString(mActivity, "lt_hint_text"),
                ResUtil.getString(mActivity, "lt_net_erro"),
                ResUtil.getString(mActivity, "lt_login_help_text"),
                ResUtil.getString(mActivity, "lt_confirm_text"),
                true,
                listener
        );
    }

    private void showDialog(final Activity mContext,
            String title,
            String message,
            String button_left,
            String button_right,
            final DClickListener listener) {

        // Most prompts come through this overload, which fixes noRightButton to false.
        this.showDialog(mContext, title, message, button_left, button_right, false, listener);
    }

    private void showDialog(final Activity mContext,
            String title,
            String message,
            String button_left,
            String button_right,
            boolean noRightButton,
            final DClickListener listener) {
        // Each call builds a new dialog instance. The final local lets both click handlers reach
        // the dialog they belong to and call cleanAll or back on it.
        final OverseaCommonDialog alertDialog = new OverseaCommonDialog(mContext, noRightButton);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setLeftButton(button_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The && short-circuit skips left() when the listener is null, so the
                        // default action runs. The default is skipped only when the listener
                        // exists and returns true.
                        if (listener != null && listener.left()) {
                            return;
                        }
                        // The left default calls cleanAll, unlike the right default's back. The
                        // name suggests it clears more than this one dialog, but that depends on
                        // OverseaCommonDialog.
                        alertDialog.cleanAll();
                    }
                })
                .setRightButton(button_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same rule as the left button applies: a null listener or a false
                        // result falls through to back().
                        if (listener != null && listener.right()) {
                            return;
                        }
                        alertDialog.back();
                    }
                });
        // Nothing here calls a show method on the dialog. It is handed to the process-wide
        // DialogStack together with the activity, and what happens next depends on that stack.
        DialogStack.getInstance().push(alertDialog, mContext);
    }
}
