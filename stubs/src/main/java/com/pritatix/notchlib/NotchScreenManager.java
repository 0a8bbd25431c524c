/* Stand-in for the maker's notch library (notchlib NotchScreenManager): setDisplayInNotch lets the window
 * draw into the cutout (API 28+), and getNotchInfo reads the window's DisplayCutout once its decor view is
 * attached (the activity's window when the given one has no insets) and hands the bounding rects to the
 * callback. Below API 28, or with no cutout, it answers hasNotch = false with no rects. */
package com.pritatix.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;

public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public void setDisplayInNotch(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
    }

    public void getNotchInfo(final Activity activity, final Window window,
                             final INotchScreen.NotchScreenCallback callback) {
        final INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
        info.notchRects = new ArrayList<Rect>();
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            callback.onResult(info);
            return;
        }
        final View decor = window.getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decor.getRootWindowInsets();
                if (insets == null && activity != null && activity.getWindow() != null) {
                    insets = activity.getWindow().getDecorView().getRootWindowInsets();
                }
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout != null) {
                    for (Rect r : cutout.getBoundingRects()) {
                        info.notchRects.add(new Rect(r));
                    }
                }
                info.hasNotch = !info.notchRects.isEmpty();
                callback.onResult(info);
            }
        });
    }
}
