/* Stand-in for the maker's socket proxy library (SocketHooker), which is not here and is not rebuilt:
 * it hooks nothing and only records the context it was given and each time it was asked to run. */
package com.pritatix.lthook;

import android.content.Context;
import android.util.Log;

public class SocketHooker {
    private static final String TAG = "SocketHooker";
    private static final SocketHooker INSTANCE = new SocketHooker();

    private Context context;
    private int runCount;

    public static SocketHooker getInstance() {
        return INSTANCE;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public synchronized void Run() {
        runCount++;
        Log.d(TAG, "asked to run (" + runCount + "), context " + context + "; no proxy here");
    }
}
