/* Stand-in for Google Play services (com.google.android.gms.common.api): the working client behind
 * GoogleApiClient.Builder.build(). connect() marks it connected and posts onConnected to every registered
 * callback; a callback registered while connected gets onConnected posted too. Logs under "GoogleApiClient". */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connecting always succeeds and is never lost in this stub: onConnected is posted to the main
 * looper for each registered callback, and no suspension or connection failure is ever reported,
 * unlike Play services, where a connection can fail or be suspended.
 */
final class StandInGoogleApiClient extends GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    private final Context mContext;
    private final Map<Api<?>, Object> mApis;
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    StandInGoogleApiClient(Context context, Map<Api<?>, Object> apis) {
        mContext = context;
        mApis = new LinkedHashMap<Api<?>, Object>(apis);
    }

    @Override
    public void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        Log.d(TAG, "connect " + mContext.getPackageName() + " apis=" + mApis.keySet());
        for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks)) {
            postConnected(callbacks);
        }
    }

    @Override
    public void disconnect() {
        if (mConnected) {
            Log.d(TAG, "disconnect");
        }
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        if (!mCallbacks.contains(callbacks)) {
            mCallbacks.add(callbacks);
            if (mConnected) {
                postConnected(callbacks);
            }
        }
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    private void postConnected(final ConnectionCallbacks callbacks) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // only if still connected and still registered when the looper gets here
                if (mConnected && mCallbacks.contains(callbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }
}
