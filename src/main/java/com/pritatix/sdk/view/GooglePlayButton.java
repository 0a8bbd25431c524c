/*
 * A ChannelButton whose channel name is set to "googleplay" when it is built from XML attributes.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

public class GooglePlayButton extends ChannelButton{

	public GooglePlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mChannelName = "googleplay";
	}

}
