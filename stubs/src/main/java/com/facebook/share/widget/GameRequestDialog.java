/*
 * Stand-in for the Facebook SDK (com.facebook.share.widget): show(content) logs the game request it was given
 * (android.util.Log.d, tag "GameRequestDialog") and answers the callback registered on the dialog with
 * onSuccess, posted to the main looper.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.concurrent.atomic.AtomicInteger;

public class GameRequestDialog {

    private static final String TAG = "GameRequestDialog";
    private static final AtomicInteger sRequestCount = new AtomicInteger();

    /** Result of a stand-in game request: the id the stand-in gave the request. */
    public static final class Result {
        private final String mRequestId;

        Result(String requestId) {
            mRequestId = requestId;
        }
    }

    private FacebookCallback<Result> mCallback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        mCallback = callback;
    }

    public void show(final GameRequestContent content) {
        Log.d(TAG, "show " + content);
        final FacebookCallback<Result> callback = mCallback;
        if (callback == null) {
            return;
        }
        final String requestId = content != null ? "request-" + sRequestCount.incrementAndGet() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (requestId != null) {
                    callback.onSuccess(new Result(requestId));
                } else {
                    callback.onError(new FacebookException("No game request content"));
                }
            }
        });
    }
}
