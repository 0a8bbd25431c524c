/*
 * A panel with links to the user agreement and the privacy policy and two buttons, working in a
 * normal mode or a manage mode. showNomal and showManagePage only set fields. initViewAction runs
 * through the sub-view listener and wires the links and buttons. Its click handlers read isManage
 * at click time, but it sets the button labels from isManage as it stands when it runs. In normal
 * mode the right button finishes the activity and exits the process, and the left dismisses the
 * panel and runs the login callback. In manage mode the left button asks for confirmation before
 * recording disagreement, logging out and exiting, and the right button only goes back. Each
 * button runs its action only after a short squeeze animation ends.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixServiceLite;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 隐私政策与用户协议
 */
public class PrivacyProtocolDialog extends CommonLongPanelDialog {

    /**
     * Set by showNomal and called with null after the left button is pressed in normal mode.
     */
    private Callable mLoginCallback;
    /**
     * Selects manage mode; it changes what both buttons do and, if set before initViewAction runs,
     * their labels.
     */
    private boolean isManage = false;
    private String mUserId;
    private boolean isDialog = false;
    /**
     * The activity used to resolve resources, start the page activity, and be finished on exit.
     */
    private Activity mContext;

    public PrivacyProtocolDialog(Activity context) {
        super(context);
        mContext = context;
        this.setContentView("privacy_protocol_dialog", true);
        // The base panel calls this with each created sub-view; the screen orientation is passed
        // through but the wiring does not use it.
        setOnCreateSubViewListener(new CommonLongPanelDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subview, int screenOrientation) {
                initViewAction(subview, screenOrientation);
            }
        });
    }

    /**
     * Clears manage mode, so the buttons take the accept and exit actions.
     */
    public void showNomal(Callable loginCallback) {
        this.mLoginCallback = loginCallback;
        isDialog = true;
        isManage = false;
    }

    /**
     * mUserId is sent with the disagreement if the user confirms withdrawal; the login callback is
     * left as it was.
     */
    public void showManagePage(String userId){
        isManage = true;
        mUserId = userId;
    }

    private void initViewAction(View subview, int screenOrientation) {
        final Activity activity = mContext;
        if (activity == null) {
            return;
        }
        TextView protocolText = (TextView) subview.findViewById(ResUtil.getResId(activity, "id", "protocol_text"));
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                if ("cn".equals(PhoneUtil.getCountry(activity).toLowerCase())) {
                    url = "file:///android_asset/" + "html/" + PhoneUtil.getLanguage(activity) + "/cn/" + "protocol.html";
                } else {
                    url = "file:///android_asset/" + "html/" + PhoneUtil.getLanguage(activity) + "/" + "protocol.html";
                }
                openSDKActivity(activity, url);
            }
        });
        TextView privacyText = (TextView) subview.findViewById(ResUtil.getResId(activity, "id", "privacy_text"));
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // The same country rule as the agreement link, but for privacyPolicy.html.
                if ("cn".equals(PhoneUtil.getCountry(activity).toLowerCase())) {
                    url = "file:///android_asset/" + "html/" + PhoneUtil.getLanguage(activity) + "/cn/" + "privacyPolicy.html";
                } else {
                    url = "file:///android_asset/" + "html/" + PhoneUtil.getLanguage(activity) + "/" + "privacyPolicy.html";
                }
                openSDKActivity(activity, url);
            }
        });
        final Button btn_right = (Button) subview.findViewById(ResUtil.getResId(activity, "id", "btn_right"));
        // Run only when the click animation ends; in normal mode it also finishes the activity and
        // ends the process after back().
        final View.OnClickListener rightlistener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
                if(!isManage) {
                    activity.finish();
                    System.exit(0);
                }

            }
        };

        // Plays the squeeze animation on a drag of more than 5 px along the main axis. Returning
        // false leaves the event for the click and long-click listeners.
        btn_right.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        offsetX = event.getX() - startX;
                        offsetY = event.getY() - startY;

                        // The larger offset picks the axis; when they are equal the vertical
                        // branch decides.
                        if (Math.abs(offsetX) > Math.abs(offsetY)) {


                            if (offsetX < -5) { //向左滑

                                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_right,
                                        "scaleX", 1f, 0.6f, 1.0f);
                                scalex.start();
                            } else if (offsetX > 5) { //向右滑

                                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_right,
                                        "scaleX", 1f, 0.6f, 1.0f);
                                scalex.start();
                            }
                        } else {
                            if (offsetY < -5) {//向上滑

                                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_right,
                                        "scaleX", 1f, 0.6f, 1.0f);
                                scalex.start();
                            } else if (offsetY > 5) {//向下滑

                                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_right,
                                        "scaleX", 1f, 0.6f, 1.0f);
                                scalex.start();
                            }
                        }
                        break;
                }
                return false;//不去改变事件的传递
            }

        });

        // Returning false does not consume the long press, so releasing can still fire the click
        // handler and its action.
        btn_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_right,
                        "scaleX", 1f, 0.6f, 1.0f);
                scalex.start();
                return false;
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each tap starts its own animator, and each one runs the action when it ends, so
                // repeated taps queue repeated actions.
                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_right,
                        "scaleX", 1f, 0.6f, 1.0f);
                scalex.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Animator also calls onAnimationEnd after a cancel, so a cancelled
                        // animation still runs the action.
                        rightlistener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                scalex.start();
            }
        });

        final Button btn_left = (Button) subview.findViewById(ResUtil.getResId(activity, "id", "btn_left"));
        final View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In manage mode the tip dialog's left choice records the disagreement for
                // mUserId, logs out, finishes the activity and exits; its right choice does
                // nothing more here.
                if(isManage){
                    OverseaShowTipDialogManager.getInstanse().showCancelPrivacyPolicy(activity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            PritatixServiceLite.dissAgreePrivacyPolicy(mUserId,activity);
                            PritatixUserManagerLite.getInstance().userLogout(activity);
                            activity.finish();
                            System.exit(0);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });

                }else{
                    // The panel is dismissed before the callback runs; a null callback only
                    // dismisses.
                    dismiss();
                    if (mLoginCallback != null) {
                        mLoginCallback.call(null);
                    }
                }

            }
        };
        // The same swipe animation as the right button, applied to the left button.
        btn_left.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        offsetX = event.getX() - startX;
                        offsetY = event.getY() - startY;

                        if (Math.abs(offsetX) > Math.abs(offsetY)) {


                            if (offsetX < -5) { //向左滑

                                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_left,
                                        "scaleX", 1f, 0.6f, 1.0f);
                                scalex.start();
                            } else if (offsetX > 5) { //向右滑

                                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_left,
                                        "scaleX", 1f, 0.6f, 1.0f);
                                scalex.start();
                            }
                        } else {
                            if (offsetY < -5) {//向上滑

                                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_left,
                                        "scaleX", 1f, 0.6f, 1.0f);
                                scalex.start();
                            } else if (offsetY > 5) {//向下滑

                                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_left,
                                        "scaleX", 1f, 0.6f, 1.0f);
                                scalex.start();
                            }
                        }
                        break;
                }
                return false;//不去改变事件的传递
            }

        });

        btn_left.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_left,
                        "scaleX", 1f, 0.6f, 1.0f);
                scalex.start();
                return false;
            }
        });
        // The left action is also delayed until its animation ends, like the right button.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ObjectAnimator scalex = ObjectAnimator.ofFloat(btn_left,
                        "scaleX", 1f, 0.6f, 1.0f);
                scalex.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        leftListener.onClick(v);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                scalex.start();

            }
        });
        // Labels are set only in manage mode; otherwise both buttons keep the text from the
        // layout.
        if(isManage){
            btn_left.setText(ResUtil.getString(activity, "lt_cancel_privacy_policy_text"));
            btn_right.setText(ResUtil.getString(activity, "lt_back_text"));
        }
    }

    private void openSDKActivity(Activity activity, String url) {
        // SdkActivity receives the page url and the class name of BaseObject under the keys url
        // and objectName.
        Bundle bunder = new Bundle();
        bunder.putString("url", url);
        bunder.putString("objectName", BaseObject.class.getName());
        Intent i = new Intent();
        i.setClass(activity, SdkActivity.class);
        i.putExtras(bunder);
        activity.startActivity(i);
    }
}
