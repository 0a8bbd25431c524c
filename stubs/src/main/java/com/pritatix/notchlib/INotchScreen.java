/* Stand-in for the maker's notch library interface (notchlib): the result type and callback of a
 * notch query. */
package com.pritatix.notchlib;

import android.graphics.Rect;

import java.util.List;

public interface INotchScreen {

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo info);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects;
    }
}
