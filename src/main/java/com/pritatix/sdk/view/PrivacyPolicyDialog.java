/*
 * Shows the privacy, agreement or license text in a dialog built with setCanceled(false), with an
 * agree button and, when agreement is required, a refuse button. The text is fetched on a worker
 * thread and rendered back on the UI thread by showContent, which PrivacyPolicyIndexDialog also
 * uses.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;

/**
 * 隐私政策/用户协议/许可协议内容弹窗
 */
public class PrivacyPolicyDialog {

	private Activity mActivity;
	// 是否需要用户同意，否则只查看
	private boolean isNeedAgree;

	/**
	 * needAgree decides whether the refuse button is visible; without that button, only "agree"
	 * can be reported.
	 */
	public PrivacyPolicyDialog(Activity activity, boolean needAgree) {
		mActivity = activity;
		isNeedAgree = needAgree;
	}

	/**
	 * @param type     1隐私，2协议，3许可，4提示
	 * @param callback 拒绝时回调 "cancel"，同意时回调 "agree"，可为空
	 */
	public void show(final int type, final Callable callback) {
		// A one-element array lets the click listeners, which are created before build returns,
		// reach the finished dialog later to dismiss it.
		final SystemBaseDialog[] dialog = new SystemBaseDialog[1];
		dialog[0] = new SystemBaseDialog.Builder(mActivity)
				.setContentView(ResId.layout.lt_privacy_policy, true)
				.setCanceled(false)
				.setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
					@Override
					public void setViewAction(View view, int screenOrientation) {
						showContent((TextView) view.findViewById(ResUtil.getId(mActivity, ResId.id.lt_agreement_text)), type);
						view.findViewById(ResUtil.getId(mActivity, ResId.id.lt_btn_positive)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog[0].dismiss();
								if (callback != null) {
									callback.call("agree");
								}
							}
						});
						View refuse = view.findViewById(ResUtil.getId(mActivity, ResId.id.lt_btn_negative));
						refuse.setVisibility(isNeedAgree ? View.VISIBLE : View.GONE);
						refuse.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog[0].dismiss();
								if (callback != null) {
									callback.call("cancel");
								}
							}
						});
					}
				}).build();
		dialog[0].show();
	}

	/**
	 * 协议内容可能需要联网获取，在子线程读取后显示
	 */
	static void showContent(final TextView textView, final int type) {
		// The TextView's context must be an Activity, or this cast throws ClassCastException.
		final Activity activity = (Activity) textView.getContext();
		// LinkMovementMethod makes the links in the rendered text respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getHtml runs on the worker thread, and the TextView is only touched again
				// through runOnUiThread.
				final String html = new UrlChangeHtmlContentUtil(activity, SdkConfigManager.getInstanse().getGame(),
						SdkConfigManager.getInstanse().getChannelNo(), type).getHtml();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new TextViewShowHtmlUtil(activity, textView).showProtocolTip(html);
					}
				});
			}
		}).start();
	}
}
