/*
 * Exposes reload to JavaScript in a WebView. reload reads the static reloadUrl, which all
 * instances share, and loads it through runOnUiThread, because JavaScript interface calls do not
 * arrive on the UI thread.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pritatix.sdk.bean.UserBean;

/**
 * SdkActivity 中网页的 js 接口，以 jsObject 的名字注入
 */
public class BaseObject {

	/**
	 * 加载失败的地址，错误页重新加载时使用
	 */
	public static String reloadUrl;

	private Activity mActivity;
	private WebView mWebView;

	public BaseObject(Activity activity, WebView webView, UserBean userBean) {
		mActivity = activity;
		mWebView = webView;
	}

	/**
	 * 错误页点击重新加载
	 */
	@JavascriptInterface
	public void reload() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null reloadUrl makes reload do nothing.
				if (reloadUrl != null) {
					mWebView.loadUrl(reloadUrl);
				}
			}
		});
	}
}
