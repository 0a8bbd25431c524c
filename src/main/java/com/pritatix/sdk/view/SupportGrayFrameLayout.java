package com.pritatix.sdk.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 弹窗内容的根布局
 */
public class SupportGrayFrameLayout extends FrameLayout {

	public SupportGrayFrameLayout(Context context) {
		super(context);
	}
}
