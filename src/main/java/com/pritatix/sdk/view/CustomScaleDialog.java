/*
 * A DialogFragment that sizes its window as fractions of the activity's display and fills it with
 * a layout resource looked up by name. Callers set ratios, the content name, a tag name and
 * listeners, then call show(activity), which adds it through the activity's FragmentManager.
 * onCreateView picks the orientation by comparing display width and height, computes mWidth and
 * mHeight, and inflates the layout into a SupportGrayFrameLayout; onResume then applies those
 * sizes to the window. dismiss calls PhoneUtil.setFullScreen before removing the fragment.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

public class CustomScaleDialog extends DialogFragment {

	public static final int DIALOG_TYPE_WITH_LOGO = 0;
	public static final int DIALOG_TYPE_NORMAL = 1;

	protected String mDialogName = "";
	private String mContentViewName;
	/**
	 * For each ratio field, a value at or below 0 means WRAP_CONTENT, a value above 1 means
	 * MATCH_PARENT, and anything between is a fraction of the display's pixels; the portrait
	 * height default of 0 therefore wraps content.
	 */
	private float mPorttaitWidthRatio = (float) 0.9;
	private float mPorttaitHeightRatio = 0;
	private float mLandscapeWidthRatio = (float) 0.7;
	private float mLandscapeHeightRatio = (float) 0.7;
	/**
	 * This is the width-to-height aspect. When it is positive, a fixed dimension sets the wrapped
	 * one.
	 */
	private float mRatio = 0;
	private boolean isAutoAdaptLayout = false;
	/**
	 * These are computed in onCreateView and applied in onResume, and they may hold the
	 * WRAP_CONTENT or MATCH_PARENT constants instead of pixels.
	 */
	private int mWidth;
	private int mHeight;
	// 0 for landscape, 1 for portrait
	public int mScreenOrientation;
	private IOnCreateViewListener mOnCreateViewListener;
	private boolean mCanceledOnTouchOutside;
	private KeyListener mKeyListener;

	public interface KeyListener {
		public void pressBackKey();
	}

	/**
	 * Both dialog types use 0.85 of the width in portrait; landscape width is 0.8 with the logo
	 * and 0.5 otherwise. The -1 heights make the dialog wrap its content.
	 */
	public static CustomScaleDialog newInstance(Context context, int dialogType) {
		CustomScaleDialog dialog = new CustomScaleDialog();
		int id = ResUtil.getResId(context, "style", ResId.id.lt_common_dialog_style);
		dialog.setStyle(DialogFragment.STYLE_NO_FRAME, id);
		if (dialogType == DIALOG_TYPE_WITH_LOGO) {
			dialog.setLayoutRatio((float) 0.85, -1, (float) 0.8, -1);
		} else {
			dialog.setLayoutRatio((float) 0.85, -1, (float) 0.5, -1);
		}
		return dialog;
	}

	public CustomScaleDialog() {
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	/**
	 * When isAutoAdaptLayout is true, the name is used as is; otherwise "_portrait" or
	 * "_landscape" is appended. Call this before onCreateView runs.
	 */
	public void setContentView(String nameValue, boolean isAutoAdaptLayout) {
		this.isAutoAdaptLayout = isAutoAdaptLayout;
		mContentViewName = nameValue;
	}

	public void setDialogName(String dialogName) {
		this.mDialogName = dialogName;
	}

	public void setLayoutRatio(float porttaitWidth, float porttaitHeight,
                               float landscapeWidth, float landscapeHeight) {
		mPorttaitWidthRatio = porttaitWidth;
		mPorttaitHeightRatio = porttaitHeight;
		mLandscapeWidthRatio = landscapeWidth;
		mLandscapeHeightRatio = landscapeHeight;
	}

	public void setLayoutRatio(float porttaitWidth, float porttaitHeight,
                               float landscapeWidth, float landscapeHeight, float ratio) {
		mPorttaitWidthRatio = porttaitWidth;
		mPorttaitHeightRatio = porttaitHeight;
		mLandscapeWidthRatio = landscapeWidth;
		mLandscapeHeightRatio = landscapeHeight;
		mRatio = ratio;
	}

	/**
	 * In the code shown here, this flag is read only by the back-key handler, where it gates
	 * forwarding to the KeyListener.
	 */
	public void setCanceledOnTouchOutside(boolean value) {
		mCanceledOnTouchOutside = value;
	}

	public void setKeyListener(KeyListener listener) {
		mKeyListener = listener;
	}

	@Override
	public void onResume() {
		super.onStart();
		super.onResume();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// The sizes are filled in by onCreateView, which runs before onResume, so the window
			// is resized here.
			dialog.getWindow().setLayout(mWidth, mHeight);
		}
		// DialogStack is notified with the host activity on every resume.
		DialogStack.getInstance().onStart(this.getActivity());
	}

	/**
	 * display and hide toggle the existing Dialog without removing the fragment, and they do
	 * nothing before a dialog exists.
	 */
	public void display() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.show();
		}
	}

	public void hide() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.hide();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		getDialog().setOnKeyListener(
				new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
						// The back press is consumed only when the flag is set and a listener is
						// present. Otherwise it returns false so the default back handling runs.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							if (mCanceledOnTouchOutside) {
								if (null != mKeyListener) {
									mKeyListener.pressBackKey();
									return true;
								}
							}
						}
						return false;
					}

				});

		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// The display counts as landscape only when its width is strictly greater than its height,
		// so a square display takes the portrait branch.
		if (dm.widthPixels > dm.heightPixels) {// 横屏
			mScreenOrientation = 0;
			if (mLandscapeWidthRatio <= 0) {
				mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (mLandscapeWidthRatio > 1) {
				mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				// For example, a 1920-pixel-wide display with a ratio of 0.7 gives 1344 pixels.
				mWidth = (int) (dm.widthPixels * mLandscapeWidthRatio);
			}
			if (mLandscapeHeightRatio <= 0) {
				mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (mLandscapeHeightRatio >= 1) {
				mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				mHeight = (int) (dm.heightPixels * mLandscapeHeightRatio);
			}
		} else {
			mScreenOrientation = 1;
			if (mPorttaitWidthRatio <= 0) {
				mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (mPorttaitWidthRatio > 1) {
				mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				mWidth = (int) (dm.widthPixels * mPorttaitWidthRatio);
			}
			if (mPorttaitHeightRatio <= 0) {
				mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (mPorttaitHeightRatio >= 1) {
				mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				mHeight = (int) (dm.heightPixels * mPorttaitHeightRatio);
			}
		}
		// The aspect fills in only a wrapped dimension from a positive pixel one. For example,
		// width 918 and ratio 1.5 give height 612; it is ignored if both dimensions are fixed or
		// both are wrapped.
		if (mRatio > 0) {
			if (mWidth > 0 && mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
				mHeight = (int) (mWidth / mRatio);
			} else if (mHeight > 0
					&& mWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
				mWidth = (int) (mHeight * mRatio);
			}
		}

		Activity activity = getActivity();
		int layoutId;
		if (isAutoAdaptLayout) {
			layoutId = ResUtil.getResId(activity, "layout", mContentViewName);
		} else {
			if (mScreenOrientation == 1) {
				layoutId = ResUtil.getResId(activity, "layout",mContentViewName+"_portrait");
			} else
				layoutId = ResUtil.getResId(activity, "layout", mContentViewName+"_landscape");
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		SupportGrayFrameLayout frameLayout = new SupportGrayFrameLayout(
				activity);
		frameLayout.setLayoutParams(params);
		// Inflation errors are printed and an empty frame is returned; the listener receives the
		// view and orientation 0 or 1.
		try {
			// 初始化内容页面控件
			View view = View.inflate(activity, layoutId, null);
			if (null != view) {
				frameLayout.addView(view);
			}
			if (mOnCreateViewListener != null) {
				mOnCreateViewListener.setViewAction(view, mScreenOrientation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return frameLayout;
	}

	public static interface IOnCreateViewListener {
		public void setViewAction(View view, int orientation);
	}

	/**
	 * 设置setViewAction监听器, 在onCreateView中回调.
	 */
	public void setOnCreateViewListener(IOnCreateViewListener listener) {
		mOnCreateViewListener = listener;
	}

	/**
	 * A fragment that is already added is just shown. Otherwise it is removed and re-added under
	 * mDialogName as the tag. State loss is allowed so this can commit after the activity has
	 * saved its state.
	 */
	public void show(Activity context) {
		try {
			FragmentManager ft = context.getFragmentManager();
			if (this.isAdded()) {
				ft.beginTransaction().show(this).commitAllowingStateLoss();
			} else {
				ft.beginTransaction().remove(this).commitAllowingStateLoss();
				ft.beginTransaction().add(this, mDialogName)
						.commitAllowingStateLoss();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		try {

			PhoneUtil.setFullScreen(getActivity());
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		// On API 24 and above, the removal is committed synchronously. Older versions use
		// dismissAllowingStateLoss. A fragment that is not added gets only the full-screen call.
		if (this.isAdded()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.remove(this);
				ft.commitNowAllowingStateLoss();
			
			} else {

				dismissAllowingStateLoss();
			}
		}
	}

	/**
	 * Only the five layout ratios are copied into the target; the content name, listeners and
	 * flags are not.
	 */
	public void cloneDialog(CustomScaleDialog dialog) {
		if (dialog == null)
			return;
		dialog.setLayoutRatio(mPorttaitWidthRatio, mPorttaitHeightRatio,
				mLandscapeWidthRatio, mLandscapeHeightRatio, mRatio);
	}
}
