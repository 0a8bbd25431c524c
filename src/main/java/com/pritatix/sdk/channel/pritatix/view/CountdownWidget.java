/*
 * Text view that counts down whole seconds on a background Timer, posting each new number to the
 * UI thread; on reaching zero it stops the timer and, when a callable was given, shows a grey
 * timeout text and calls it.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时控件
 */
public class CountdownWidget extends TextView{

    private Timer mTimer;
    private String mText;
    private long mCount;

    /**
     * Shows whatever mText holds when it runs, so posts queued before running all display the
     * latest text.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mText != null) {
                setText(mText);
            }
        }
    };

    public CountdownWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * TimerTask runs off the UI thread, so text changes are posted through runOnUiThread.
     */
    private void setText(Activity context, String text) {
        mText = text;
        context.runOnUiThread(mRunnable);
    }
    /**
     * 倒计时的时间
     * 单位:秒
     * @param seconds
     * @param callable
     */
    public void startCountdown(final Activity activity, long seconds, final Callable callable) {
        // E.g. seconds 3: shows 3 at once, 2 after one second, 1 after two, and at three seconds
        // the count hits 0 and the timer stops.
        this.mCount = seconds;
        setTextColor(Color.parseColor("#478ce0"));
        setText(activity, String.valueOf(this.mCount));
        mTimer = new Timer();
        // The local copy lets the task cancel its own timer after mTimer has been set to null or
        // replaced.
        final Timer timer = mTimer;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCount--;
                if (mCount > 0) {
                    setText(activity, String.valueOf(mCount));
                } else {
                    timer.cancel();
                    mTimer = null;
                    // The colour and timeout text change only when a callable is given.
                    if (callable != null) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTextColor(Color.GRAY);
                                setText(activity, ResUtil.getString(activity, "lt_timeout_text"));
                                callable.call(null);

                            }
                        });
                    }
                }
            }
        }, 1000, 1000);
    }
    /**
     * 当view 从界面中移除得时候，该方法会被系统调用
     */
    @Override
    public void onDetachedFromWindow() {
        // Stops further ticks once the view leaves the window.
        if (mTimer!=null){
            mTimer.cancel();
        }
        super.onDetachedFromWindow();
    }
    /**
     * 提前释放Timer
     */
    public void destroyTimer(){
        // Cancels pending ticks, drops cancelled tasks from the queue and clears the field;
        // calling it again does nothing.
        if (mTimer!=null){
            mTimer.cancel();
            mTimer.purge();
            mTimer=null;

        }
    }
}
