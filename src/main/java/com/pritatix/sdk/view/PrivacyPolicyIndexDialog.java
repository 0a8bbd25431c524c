/*
 * Shows a privacy notice built with setCanceled(false), whose layout name comes from the game
 * type. Tapping its single agree button dismisses it and then notifies OnClickBottomListener.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

/**
 * 首次启动时的隐私政策提示，同意后才继续初始化
 */
public class PrivacyPolicyIndexDialog {

	private Activity mActivity;
	// lt 或 jys
	private String mGameType;
	/**
	 * Read at click time, so it can be set any time before the user taps agree; if it is null, the
	 * dialog simply closes.
	 */
	private OnClickBottomListener mOnClickBottomListener;

	public interface OnClickBottomListener {
		void onPositiveClick();
	}

	public PrivacyPolicyIndexDialog(Activity activity, String gameType) {
		mActivity = activity;
		mGameType = gameType;
	}

	public PrivacyPolicyIndexDialog setOnClickBottomListener(OnClickBottomListener listener) {
		mOnClickBottomListener = listener;
		return this;
	}

	public void show() {
		final SystemBaseDialog[] dialog = new SystemBaseDialog[1];
		// The layout resource name is mGameType followed by "_privacy_policy_tip_dialog", so each
		// game type needs its own layout.
		dialog[0] = new SystemBaseDialog.Builder(mActivity)
				.setContentView(mGameType + "_privacy_policy_tip_dialog", true)
				.setCanceled(false)
				.setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
					@Override
					public void setViewAction(View view, int screenOrientation) {
						// 隐私提示内容，其中的链接可打开隐私政策和许可协议
						PrivacyPolicyDialog.showContent((TextView) view.findViewById(ResUtil.getId(mActivity, ResId.id.lt_privacy_policy_tip_content)), 4);
						view.findViewById(ResUtil.getId(mActivity, ResId.id.lt_agreement_btn)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog[0].dismiss();
								if (mOnClickBottomListener != null) {
									mOnClickBottomListener.onPositiveClick();
								}
							}
						});
					}
				}).build();
		dialog[0].show();
	}
}
