/*
 * Shows a titled message dialog with a left and a right button, built on CommonLongPanelDialog
 * with one of two layouts picked in the constructor. Callers fill in the text and button listeners
 * through chained setters, and initView copies those fields into the views when the base class
 * hands over the inflated sub-view. Each button plays the same horizontal squeeze animation on a
 * drag, a long press or a click. A click forwards to the caller's listener only after its
 * animation ends.
 */
package com.pritatix.sdk.overseaui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

import java.util.regex.Pattern;

public class OverseaCommonDialog extends CommonLongPanelDialog {
    /**
     * Held so initView can resolve view ids by name through ResUtil.
     */
    private Activity mContext;
    /**
     * These values are read once, inside initView, so they must be set before the sub-view is
     * built or the views will not show them.
     */
    private String title;
    private String msg;
    private String leftButton;
    private String rightButton;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    public OverseaCommonDialog(Activity context, boolean noRightButton) {
        super(context);
        mContext = context;

        // Only the layout name differs between the two modes; initView still looks up btn_right in
        // both.
        if (noRightButton) {
            setContentView("oversea_common_noright_dialog", true);
        } else {
            setContentView("oversea_common_dialog", true);
        }
        // initView runs from this callback, which receives the sub-view and an orientation value
        // that initView ignores.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView, int screenOrientation) {
                initView(subView);
            }
        });
    }

    /**
     * 将换行替换为空格，null 返回空串
     */
    public static String replaceAllBlank(String str) {
        if (str == null) {
            return "";
        }
        // Only "\n" is matched, so "Hi\nthere" becomes "Hi there" while a "\r" is kept.
        return Pattern.compile("\n").matcher(str).replaceAll(" ");
    }

    private void initView(View subview) {
        // Without a context the ids cannot be resolved, so the views are left untouched.
        if (mContext == null) {
            return;
        }
        TextView tv_title =
                (TextView)
                        subview.findViewById(
                                ResUtil.getResId(mContext, "id", "title_text"));

        TextView tv_msg =
                (TextView)
                        subview.findViewById(
                                ResUtil.getResId(mContext, "id", "info_text"));

        final Button btn_left =
                (Button)
                        subview.findViewById(
                                ResUtil.getResId(mContext, "id", "btn_left"));

        final Button btn_right =
                (Button)
                        subview.findViewById(
                                ResUtil.getResId(mContext, "id", "btn_right"));

        // The fields are copied here, so later setter calls do not refresh these views.
        tv_title.setText(title);
        tv_msg.setText(msg);
        btn_left.setText(leftButton);
        btn_right.setText(rightButton);

        // Tracks the press position and plays the squeeze animation when the finger is released
        // after moving more than 5 pixels along its main axis.
        btn_left.setOnTouchListener(new View.OnTouchListener() {

            // Per-listener state that lives from ACTION_DOWN to ACTION_UP; other actions such as
            // ACTION_MOVE leave it unchanged.
            private float startX;
            private float offsetX;
            private float startY;
            private float offsetY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = motionEvent.getX();
                        startY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        offsetX = motionEvent.getX() - startX;
                        offsetY = motionEvent.getY() - startY;
                        // The larger displacement picks the axis, and a tie goes to the vertical
                        // branch. Down at (10,10) and up at (30,12) gives offsetX 20 and offsetY
                        // 2, so the horizontal branch plays the animation. Up at (12,11) gives
                        // offsetX 2, which is not past 5, so nothing plays.
                        if (Math.abs(offsetX) > Math.abs(offsetY)) {
                            if (offsetX < -5) {
                                ObjectAnimator.ofFloat(btn_left, "scaleX", 1.0f, 0.6F, 1.0f).start();
                            } else if (offsetX > 5) {
                                ObjectAnimator.ofFloat(btn_left, "scaleX", 1.0f, 0.6F, 1.0f).start();
                            }
                        } else {
                            if (offsetY < -5) {
                                ObjectAnimator.ofFloat(btn_left, "scaleX", 1.0f, 0.6F, 1.0f).start();
                            } else if (offsetY > 5) {
                                ObjectAnimator.ofFloat(btn_left, "scaleX", 1.0f, 0.6F, 1.0f).start();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false; // 完美兼容 onClick 和 onLongClick 事件
            }
        });

        // The animation plays when the press is held long enough; returning false leaves the later
        // click free to run.
        btn_left.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ObjectAnimator.ofFloat(btn_left, "scaleX", 1.0f, 0.6F, 1.0f).start();
                return false; // 完美兼容 onClick 和 onLongClick 事件
            }
        });

        // The caller's listener is not called straight away; it runs from onAnimationEnd, after
        // the 1.0 to 0.6 to 1.0 scale has played.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(btn_left, "scaleX", 1.0f, 0.6F, 1.0f);

                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // leftListener is called without a null check, so setLeftButton must have
                        // given a listener before this button can be clicked.
                        leftListener.onClick(view);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                objectAnimator.start();
            }
        });

        // Same touch, long-press and click handling as the left button, but it animates btn_right
        // and forwards to rightListener.
        btn_right.setOnTouchListener(new View.OnTouchListener() {

            private float startX;
            private float offsetX;
            private float startY;
            private float offsetY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = motionEvent.getX();
                        startY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        offsetX = motionEvent.getX() - startX;
                        offsetY = motionEvent.getY() - startY;
                        if (Math.abs(offsetX) > Math.abs(offsetY)) {
                            if (offsetX < -5) {
                                ObjectAnimator.ofFloat(btn_right, "scaleX", 1.0f, 0.6F, 1.0f).start();
                            } else if (offsetX > 5) {
                                ObjectAnimator.ofFloat(btn_right, "scaleX", 1.0f, 0.6F, 1.0f).start();
                            }
                        } else {
                            if (offsetY < -5) {
                                ObjectAnimator.ofFloat(btn_right, "scaleX", 1.0f, 0.6F, 1.0f).start();
                            } else if (offsetY > 5) {
                                ObjectAnimator.ofFloat(btn_right, "scaleX", 1.0f, 0.6F, 1.0f).start();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false; // 完美兼容 onClick 和 onLongClick 事件
            }
        });

        btn_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ObjectAnimator.ofFloat(btn_right, "scaleX", 1.0f, 0.6F, 1.0f).start();
                return false; // 完美兼容 onClick 和 onLongClick 事件
            }
        });


        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(btn_right, "scaleX", 1.0f, 0.6F, 1.0f);

                objectAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // rightListener is called without a null check, so setRightButton must
                        // have given a listener before this button is clicked.
                        rightListener.onClick(view);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                });
                objectAnimator.start();

            }
        });

    }

    /**
     * The title goes through replaceAllBlank, so line breaks become spaces and a null title is
     * stored as "".
     */
    public OverseaCommonDialog setTitle(String title) {
        this.title = replaceAllBlank(title);
        return this;
    }

    /**
     * The message is stored as given, with its line breaks and a possible null.
     */
    public OverseaCommonDialog setMessage(String message) {
        this.msg = message;
        return this;
    }

    /**
     * Sets the label and the listener together; the listener runs only after the click animation
     * has finished.
     */
    public OverseaCommonDialog setLeftButton(String leftButton, View.OnClickListener listener) {
        this.leftButton = leftButton;
        this.leftListener = listener;
        return this;
    }

    /**
     * Mirrors setLeftButton for the right button; both setters return this so the calls can be
     * chained.
     */
    public OverseaCommonDialog setRightButton(String rightButton, View.OnClickListener listener) {
        this.rightButton = rightButton;
        this.rightListener = listener;
        return this;
    }
}
