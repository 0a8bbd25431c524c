/*
 * Shows a caller-supplied View in a borderless DialogFragment whose window size depends on the
 * screen and on a type passed through arguments. onCreate reads the type, onCreateView computes
 * width and height and returns the held view, and onStart applies that size to the window.
 * Subclasses can change the size by overriding the two adjust hooks, which read the computed
 * fields and return the final values.
 */
package com.pritatix.sdk.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class CustomDialog extends DialogFragment {
    public static final int DIALOG_TYPE_NORMAL = 0;
    public static final int DIALOG_TYPE_TEL = 1;
    private int mType = DIALOG_TYPE_NORMAL;
    // 窗口的高度
    private int mHeight;
    // 窗口的宽度
    private int mWidth;
    /**
     * Bundle key for the type; arguments survive fragment recreation, while mContentView does not.
     */
    private static final String ARG_TYPE = "param1";

    private View mContentView;

    public CustomDialog() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type Parameter 1.
     * @return A new instance of fragment CustomDialog.
     */
    public static CustomDialog newInstance(int type) {
        CustomDialog fragment = new CustomDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        // 无边框
        fragment.setStyle(STYLE_NO_FRAME, 0);
        return fragment;
    }

    /**
     * Same setup as newInstance(int) for a subclass, built reflectively through its no-arg
     * constructor; returns null for a null class or when instantiation throws.
     */
    public static <T extends CustomDialog> T newInstance(int type, Class<T> tClass) {
        if(tClass == null){
            return null;
        }
        try {
            T fragment = tClass.newInstance();
            Bundle args = new Bundle();
            args.putInt(ARG_TYPE, type);
            fragment.setArguments(args);
            // 无边框
            fragment.setStyle(STYLE_NO_FRAME, 0);
            return fragment;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setContentView(View contentView) {
        this.mContentView = contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Uses the size computed in onCreateView, which runs before onStart.
            dialog.getWindow().setLayout(mWidth, mHeight);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_TYPE);
        }
        // 旋转或进程恢复时重建的对话框没有内容View，不再显示空白对话框
        if (savedInstanceState != null && mContentView == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    /**
     *
     * @return 对话框的宽度
     */
    protected int adjustWindowWidth(){
        // Default keeps the type-based value; an override's result replaces it in onCreateView.
        return mWidth;
    }

    /**
     *
     * @return 对话框的高度
     */
    protected int adjustWindowHeight(){
        return mHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 横竖屏下考虑下分辨率
        DisplayMetrics dm = new DisplayMetrics();
        (this.getActivity()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1920x1080 landscape screen gives 1344x756 for NORMAL and 960x540 for TEL; a
        // 1080x1920 portrait screen gives width 972 with wrap-content height for NORMAL and
        // 864x576 for TEL. Unknown types match the parent width and wrap content.
        switch (mType) {
            case DIALOG_TYPE_NORMAL:
                if(dm.widthPixels > dm.heightPixels){
                    mWidth = (int)(dm.widthPixels *0.7);
                    mHeight = (int)(dm.heightPixels *0.7);
                }else{
                    mWidth = (int)(dm.widthPixels *0.9);
                    mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
                }
                break;
            case DIALOG_TYPE_TEL:
                if(dm.widthPixels > dm.heightPixels){
                    mWidth = (int)(dm.widthPixels *0.5);
                    mHeight = (int)(dm.heightPixels *0.5);
                }else{
                    mWidth = (int)(dm.widthPixels *0.8);
                    mHeight = (int)(dm.heightPixels *0.3);
                }
                break;

            default:
                mWidth = WindowManager.LayoutParams.MATCH_PARENT;
                mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
                break;
        }
        // The hooks run last, so an override wins over every case above.
        mWidth = adjustWindowWidth();
        mHeight = adjustWindowHeight();
        // Returns null when setContentView was never called.
        return mContentView;
    }
}
