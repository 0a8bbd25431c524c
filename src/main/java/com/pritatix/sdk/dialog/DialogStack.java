/*
 * Keeps one shared, ordered stack of IDialog objects so that only the most recently pushed dialog
 * is visible. Pushing hides the current top before showing the new dialog, and popping dismisses
 * the top and brings back the one beneath it. Every public method except getInstance is
 * synchronized on the single instance, so the list is only read or changed under that lock.
 * Methods that take an Activity do nothing when that activity is already destroyed.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.os.Build;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogStack
{
    /**
     * Must be volatile for the double-checked locking in getInstance, so another thread never sees
     * a half-built instance.
     */
    private volatile static DialogStack _instance;

    /**
     * The last element is the top of the stack, the one dialog meant to be visible.
     */
    private List<IDialog> dialogStack = new ArrayList<>();

    private DialogStack()
    {
    }


    public static DialogStack getInstance()
    {
        if(_instance == null)
        {
            synchronized(DialogStack.class)
            {
                if(_instance == null)
                    _instance = new DialogStack();
            }
        }
        return _instance;
    }

    /**
     * 添加弹窗
     *
     * @param dialog
     */
    synchronized public void push(IDialog dialog, Activity activity) {

        // Activity.isDestroyed exists only from API 17, so older devices skip this check and
        // always continue.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(activity.isDestroyed()) { //如果是界面已经 销毁，则不做任何处理
                return;
            }
        }

        if(dialog == null) {
            return;
        }
        int stackLen = dialogStack.size();
        if(stackLen > 0) {
            // contains compares with equals, so a dialog equal to any stacked one is rejected
            // rather than added twice.
            if(dialogStack.contains(dialog)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "弹窗栈中已有相同的弹窗，无法添加");
                return;
            }
            // The old top is hidden, not dismissed, so that pop can bring it back later.
            dialogStack.get(stackLen - 1).hide();
        }

        dialogStack.add(dialog);
        dialog.show();
    }

    /**
     * 弹出当前显示的弹窗
     */
    synchronized public IDialog pop(Activity activity)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(activity.isDestroyed()) { //如果是界面已经 销毁，则不做任何处理
                return null;
            }
        }

        int stackLen = dialogStack.size();
        if(stackLen < 1)
        {
            return null;
        }
        IDialog pop = dialogStack.remove(stackLen - 1);
        // Example: with [A, B, C], C is removed and dismissed, then B is brought back with
        // display() rather than show().
        pop.dismiss();

        //pop弹窗之后，显示栈顶的弹窗
        stackLen = dialogStack.size();
        if(stackLen > 0)
        {
            dialogStack.get(stackLen - 1).display();
        }
        return pop;
    }

    /**
     * 判断是否是显示的弹窗
     * @param dialog
     * @return
     */
    synchronized public boolean isShow(IDialog dialog, Activity activity)
    {
        if(dialog == null)
        {
            return false;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(activity.isDestroyed()) { //如果是界面已经 销毁，则不做任何处理
                return false;
            }
        }

        int stackLen = dialogStack.size();
        if(stackLen < 1)
        {
            return false;
        }
        IDialog top = dialogStack.get(stackLen - 1);
        // This uses identity, unlike the equals check in push, so only this exact object counts as
        // shown.
        return top == dialog;
    }

    /**
     * 清空弹窗栈
     */
    synchronized public void clear()
    {
        // Works from the top down and ignores the activity state, so it also runs after the
        // activity is destroyed.
        while(dialogStack.size() > 0)
        {
            dialogStack.remove(dialogStack.size() - 1).dismiss();
        }
    }

    /**
     * activity onStart
     */
    synchronized public void onStart(Activity activity)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(activity.isDestroyed()) { //如果是界面已经 销毁，则不做任何处理
                return;
            }
        }


        int stackLen = dialogStack.size();
        // 隐藏栈顶以外的所有弹窗
        for(int i = 0; i < stackLen - 1; i++)
        {
            IDialog dialog = dialogStack.get(i);
            dialog.hide();
        }
    }

}
