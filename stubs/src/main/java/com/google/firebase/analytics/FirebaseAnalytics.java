/* Stand-in for Firebase Analytics (com.google.firebase.analytics): nothing is sent anywhere; each event is
 * logged (tag "FirebaseAnalytics") with its name and parameters, so a test can read it from the log. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private final String mPackageName;

    private FirebaseAnalytics(String packageName) {
        mPackageName = packageName;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics(context.getPackageName());
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("logEvent ").append(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<String>(params.keySet())) {
                sb.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        sb.append("} app=").append(mPackageName);
        Log.d(TAG, sb.toString());
    }
}
