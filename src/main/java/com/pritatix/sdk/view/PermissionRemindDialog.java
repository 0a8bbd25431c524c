/*
 * Shows a confirmation dialog that explains why a permission is needed and calls onConfirm only
 * when the user confirms; cancel calls nothing back.
 */
package com.pritatix.sdk.view;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 申请权限前先说明权限用途，确认后再申请
 */
public class PermissionRemindDialog {

	public void show(Activity activity, String[] permissions, final Callable onConfirm) {
		PermissionConfirmDialog dialog = new PermissionConfirmDialog(activity);
		dialog.setTitle(ResUtil.getString(activity, "lt_remind_text"));
		// Only permissions[0] picks the description, after it is passed through
		// getPermissionByDangerous, so the array must not be empty. With no configured entry, a
		// generic message and no icon are shown.
		PrivacyPermissionBean bean = SdkConfigManager.getInstanse().getPrivacyPermissionMap(activity)
				.get(PermissionUtil.getPermissionByDangerous(activity, permissions[0]));
		if (bean != null) {
			dialog.setIcon(bean.getmIcon());
			dialog.setMsg(bean.getmPerDesc());
		} else {
			dialog.setIcon(null);
			dialog.setMsg(ResUtil.getString(activity, "lt_request_permission_msg"));
		}
		dialog.setListener(new PermissionConfirmDialog.PermissionTipListener() {
			@Override
			public void confirm() {
				onConfirm.call(null);
			}

			@Override
			public void cancle() {
			}
		});
		dialog.show();
	}
}
