/*
 * Shows a non-focusable dialog at the top of the screen that greets the user by name, slides down
 * over 2000 ms, slides back up and then dismisses itself. The constructor works out the window
 * size from the display metrics and the configured orientation. show(String) builds the view and
 * shows the dialog, and onStart then sizes the window and attaches the animation whose end closes
 * it. The dialog must be shown through show(String), because onStart uses the view that method
 * creates.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class WelcomeBar extends Dialog {
    private Activity mActivity;
    private View mWelcomeView;
    private TextView mTextView;

    private int mScreenOrientation;
    private int mWidth;
    private int mHeight;
    private int mFontSize;

    public WelcomeBar(Activity context, int themeResId) {
        super(context, themeResId);
        mActivity = context;
        setCanceledOnTouchOutside(false);

        Window dialogWindow = getWindow();
        // A default ColorDrawable is transparent, which clears the theme's window background.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        // Not focusable, so focus and key input stay with the activity underneath.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setGravity(Gravity.TOP);

        String sorientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        // The screenOrientation property must parse as an integer; a missing or non-numeric value
        // throws NumberFormatException here.
        mScreenOrientation = Integer.parseInt(sorientation);
        // 2 means the orientation follows the current activity configuration
        if (mScreenOrientation == 2) {
            mScreenOrientation = mActivity.getResources().getConfiguration().orientation;
        }
        // After the mapping above, 1 is Configuration.ORIENTATION_PORTRAIT; in portrait on a
        // notched screen the window is moved down by the status-bar height.
        if ((mScreenOrientation == 1)
                && PhoneUtil.needFitNotchInScreen(mActivity)) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.x = 0;
            layoutParams.y = PhoneUtil.getStatusBarHeight(mActivity);
            dialogWindow.setAttributes(layoutParams);
        }

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Landscape gets 11% of the screen height and portrait gets 6%, with the full screen width
        // either way; e.g. 1080x2340 portrait gives a height of (int)(2340*0.06) = 140.
        if (dm.widthPixels > dm.heightPixels) {
            mHeight = (int) (dm.heightPixels * 0.11);
            mWidth = dm.widthPixels;
        } else {
            mHeight = (int) (dm.heightPixels * 0.06);
            mWidth = dm.widthPixels;
        }
        applyCompat();
    }

    public void show(String username) {
        int layoutId = ResUtil.getResId(mActivity, "layout", "welcomebar");
        mWelcomeView = View.inflate(mActivity, layoutId, null);

        int id = ResUtil.getResId(mActivity, "id", "welcome_text");
        mTextView = (TextView) mWelcomeView.findViewById(id);
        // Names longer than 20 characters keep their first 8 and last 8 characters joined by
        // "****"; e.g. a 25-character name becomes 8+4+8 = 20 characters.
        if (username.length() > 20) {
            username = username.replaceAll("(.{8}).*(.{8})", "$1****$2");
        }
        // The XXX placeholder in the localized template is replaced by the name, which may have
        // been shortened.
        username = ResUtil.getString(mActivity, "lt_welcome_msg").replace("XXX", username);
        mTextView.setText(username);

        setContentView(mWelcomeView);
        // Calling this again while the dialog is showing only swaps the content view.
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Waits for the first pre-draw pass, when the text view has its size, then sets the text to
     * 60% of its height and shrinks it in proportion if the panel would be wider than mWidth; e.g.
     * height 50 gives 30px, and with text 800, view 700, panel 760, mWidth 720, the width 860 >
     * 720 gives (int)(30*660/800) = 24.
     */
    private void adjustTextSize() {
        mTextView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed at once so the adjustment runs for one frame only.
                        mTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                        int textViewHeight = mTextView.getHeight();

                        float textSize = (int) (textViewHeight * 0.6F);
                        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                        int TextViewWidth = mTextView.getWidth();
                        String text = mTextView.getText()
                                .toString();
                        float textWidth = mTextView.getPaint().measureText(text);

                        int id = ResUtil.getResId(mActivity, "id", "content_panel");
                        View content = mWelcomeView.findViewById(id);
                        int bgWidth = content.getWidth();
                        float realTextWidth = bgWidth - TextViewWidth + textWidth;
                        if (realTextWidth > mWidth) {
                            int newTextSize = (int) (textSize * (mWidth + TextViewWidth - bgWidth)
                                    / textWidth);
                            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
                        }

                        return true;
                    }
                });
    }

    private void close() {
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mWelcomeView is set by show(String), which must run before the dialog starts.
        getWindow().setLayout(mWidth, mHeight);
        mWelcomeView.setAnimation(getAnimation());
    }

    /**
     * Starts the view above its rest position by the window height set in onStart and slides it to
     * 0 with strong deceleration; one REVERSE repeat slides it back out, and the end of that pass
     * dismisses the dialog. E.g. a height of 140 moves y from -140 to 0 and back.
     */
    private Animation getAnimation() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        int y = -layoutParams.height;

        Animation animation = new TranslateAnimation(0, 0, y, 0);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(2000);
        DecelerateInterpolator interpolator = new DecelerateInterpolator(3);
        animation.setInterpolator(interpolator);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                close();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    private void applyCompat() {
        // Below KitKat the window keeps its flags; from KitKat on, FLAG_FULLSCREEN is set on it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
