/*
 * A text span that acts on a stored path when it is tapped. Paths starting with "http" open in a
 * view intent, and two keywords open PrivacyPolicyDialog at different pages. The link is drawn in
 * a fixed purple with no underline.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pritatix.sdk.SdkConfigManager;

public class MyURLSpan extends ClickableSpan {

	private Context mContext;
	private String mUrl;

	public MyURLSpan(String path, Context context) {
		mContext = context;
		mUrl = path;
	}

	public void onClick(View widget) {
		String url = mUrl;
		// The prefix test also matches "https". Paths that match none of the branches do nothing.
		if (url.startsWith("http")) {

			if (url.contains("channelAnnex") || url.contains("channel_destroy")) {
				// The channel number is appended directly, with no separator.
				url = url + SdkConfigManager.getInstanse().getChannelNo();
			}

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(intent);
		} else if (this.mUrl.equalsIgnoreCase("switchToLicense")){
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				// The keyword branches cast mContext to Activity, so the span must be built with
				// an Activity for them to work.
				public void run() {
					new PrivacyPolicyDialog((Activity)mContext, false).show(3, null);;
				}
			});
		}else if(this.mUrl.equalsIgnoreCase("switchToPrivacy")){
			((Activity)mContext).runOnUiThread(new Runnable() {
				
				public void run() {
					new PrivacyPolicyDialog((Activity)mContext, false).show(1, null);;
				}
			});
		}
	}

	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(Color.parseColor("#6d3ff3"));
		ds.setUnderlineText(false);
	}

}
