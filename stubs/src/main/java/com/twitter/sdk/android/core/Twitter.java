/* Stand-in for Twitter Kit (com.twitter.sdk.android.core): initialize(context) keeps the application context. */
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

public final class Twitter {

    private static volatile Context sContext;

    private Twitter() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.d("Twitter", "initialize " + sContext.getPackageName());
    }
}
