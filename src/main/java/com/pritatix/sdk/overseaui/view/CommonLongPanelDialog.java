/*
 * A dialog that cannot be cancelled, built from a shared panel with back and close buttons into
 * which a content layout named by the caller is inflated. The content name, button visibility and
 * the optional listener must be set before the dialog is first shown, because onCreate reads them
 * once when it builds the view. The back button pops one dialog from DialogStack, close clears the
 * whole stack, and display just shows this dialog.
 */
package com.pritatix.sdk.overseaui.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 海外长条面板弹窗，带返回和关闭按钮，内容布局由子类指定，统一放在弹窗栈中管理
 */
public class CommonLongPanelDialog extends Dialog implements IDialog {

    private Activity mActivity;
    private String mContentViewName;
    private boolean isAutoAdaptLayout;
    /**
     * Both buttons stay hidden unless setBackVisible or setCloseVisible is called.
     */
    private int mBackVisible = View.GONE;
    private int mCloseVisible = View.GONE;
    // 0 横屏，1 竖屏
    private int mScreenOrientation;
    private IOnCreateSubViewListener mOnCreateSubViewListener;

    public interface IOnCreateSubViewListener {
        void setSubViewAction(View subView, int screenOrientation);
    }

    public CommonLongPanelDialog(Activity activity) {
        super(activity, ResUtil.getResId(activity, "style", ResId.id.lt_common_dialog_style));
        mActivity = activity;
        // Only the exact property value "0" gives landscape; any other value, or none, gives
        // portrait.
        mScreenOrientation = "0".equals(PropertiesUtil.getPropertiesValue("screenOrientation")) ? 0 : 1;
        setCancelable(false);
    }

    /**
     * @param contentViewName 面板内容布局
     * @param autoAdaptLayout true 直接使用该布局，false 按横竖屏使用 _landscape/_portrait 布局
     */
    public void setContentView(String contentViewName, boolean autoAdaptLayout) {
        // Only records the name, and inflation waits for onCreate. This two-argument overload is
        // separate from Dialog.setContentView(View), which onCreate calls with the panel.
        mContentViewName = contentViewName;
        isAutoAdaptLayout = autoAdaptLayout;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
        mOnCreateSubViewListener = listener;
    }

    public void setBackVisible(int visibility) {
        mBackVisible = visibility;
    }

    public void setCloseVisible(int visibility) {
        mCloseVisible = visibility;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View panel = View.inflate(mActivity, ResUtil.getResId(mActivity, "layout", "common_long_panel_dialog"), null);
        String layoutName = mContentViewName;
        if (!isAutoAdaptLayout) {
            // For example, with autoAdaptLayout false a content name "panel_x" becomes
            // "panel_x_landscape" in landscape and "panel_x_portrait" in portrait; that layout
            // must exist, or the lookup fails.
            layoutName += mScreenOrientation == 0 ? "_landscape" : "_portrait";
        }
        ViewGroup content = (ViewGroup) panel.findViewById(ResUtil.getResId(mActivity, "id", "panel_content"));
        // Inflating against the content parent with attachToRoot false gives the subview the
        // parent's layout params, and the next line then adds it explicitly.
        View subView = LayoutInflater.from(mActivity).inflate(ResUtil.getResId(mActivity, "layout", layoutName), content, false);
        content.addView(subView);

        View back = panel.findViewById(ResUtil.getResId(mActivity, "id", "panel_back"));
        back.setVisibility(mBackVisible);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        View close = panel.findViewById(ResUtil.getResId(mActivity, "id", "panel_close"));
        close.setVisibility(mCloseVisible);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanAll();
            }
        });
        setContentView(panel);
        if (mOnCreateSubViewListener != null) {
            // Runs after the panel is in place and passes the inflated subview with 0 for
            // landscape or 1 for portrait, so the listener can bind the content's own views.
            mOnCreateSubViewListener.setSubViewAction(subView, mScreenOrientation);
        }
    }

    /**
     * 关闭当前面板，显示上一个面板
     */
    public void back() {
        DialogStack.getInstance().pop(mActivity);
    }

    /**
     * 关闭所有面板
     */
    public void cleanAll() {
        DialogStack.getInstance().clear();
    }

    @Override
    public void display() {
        show();
    }
}
