package com.pritatix.sdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 软键盘弹出、收起的监听：根布局可见区域的高度比根视图少了较多时认为软键盘已弹出
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * 软键盘状态的回调
	 */
	public interface SoftKeyboardStateListener {
		/**
		 * 软键盘弹出
		 * @param keyboardHeightInPx 软键盘高度
		 */
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		/**
		 * 软键盘收起
		 */
		void onSoftKeyboardClosed();
	}

	/**
	 * 高度差超过根视图高度的这个比例才认为是软键盘
	 */
	private static final float KEYBOARD_MIN_RATIO = 0.15f;

	private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
	private final View activityRootView;
	private final Activity activity;
	private boolean isSoftKeyboardOpened;

	public SoftKeyboardStateWatcher(View activityRootView, Activity activity) {
		this.activityRootView = activityRootView;
		this.activity = activity;
		this.isSoftKeyboardOpened = false;
		if (activityRootView != null) {
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}

	@Override
	public void onGlobalLayout() {
		if (activityRootView == null || activity == null || activity.isFinishing()) {
			return;
		}
		final Rect r = new Rect();
		// r 为根布局当前可见的区域
		activityRootView.getWindowVisibleDisplayFrame(r);
		View rootView = activityRootView.getRootView();
		int rootHeight = rootView.getHeight();
		if (rootHeight <= 0) {
			return;
		}
		int heightDiff = rootHeight - (r.bottom - r.top);
		boolean keyboardShown = heightDiff > rootHeight * KEYBOARD_MIN_RATIO;
		if (!isSoftKeyboardOpened && keyboardShown) {
			isSoftKeyboardOpened = true;
			notifyOnSoftKeyboardOpened(heightDiff);
		} else if (isSoftKeyboardOpened && !keyboardShown) {
			isSoftKeyboardOpened = false;
			notifyOnSoftKeyboardClosed();
		}
	}

	/**
	 * 添加监听
	 */
	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
		for (SoftKeyboardStateListener listener : listeners) {
			listener.onSoftKeyboardOpened(keyboardHeightInPx);
		}
	}

	private void notifyOnSoftKeyboardClosed() {
		for (SoftKeyboardStateListener listener : listeners) {
			listener.onSoftKeyboardClosed();
		}
	}
}
