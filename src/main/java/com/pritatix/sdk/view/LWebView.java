/*
 * A WebView that can lock scrolling per axis: after each scroll change, it scrolls back to 0 on
 * every disabled axis, so by default horizontal scrolling is pinned while vertical scrolling stays
 * free.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LWebView extends WebView {

	private boolean mVerticalScroll = true;
	private boolean mHorizontalScroll = false;

	public LWebView(Context context) {
		super(context);
	}

	public LWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public LWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * This takes effect at the next scroll change; it does not move the current position.
	 */
	public void setCanScroll(boolean vertical, boolean horizontal) {
		mVerticalScroll = vertical;
		mHorizontalScroll = horizontal;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!mVerticalScroll && !mHorizontalScroll) {
			this.scrollTo(0, 0);
			return;
		}
		this.scrollTo(mHorizontalScroll ? l : 0, mVerticalScroll ? t : 0);
	}

}
