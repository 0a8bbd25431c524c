package com.pritatix.sdk.view;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 网络图片的占位Drawable：图片加载完成后通过 setDrawable 设置，绘制时交给真正的图片
 */
public class URLDrawable extends BitmapDrawable {
	private Drawable drawable;

	@SuppressWarnings("deprecation")
	public URLDrawable() {
		super();
	}

	/**
	 * 设置加载好的图片
	 */
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}
}
