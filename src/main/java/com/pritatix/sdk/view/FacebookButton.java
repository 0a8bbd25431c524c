/*
 * A ChannelButton whose channel name is set to "facebook" when it is built from XML.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

public class FacebookButton extends ChannelButton {

	public FacebookButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mChannelName = "facebook";
	}
}
