/*
 * Stand-in for the Facebook SDK (com.facebook.share.widget): show(content) logs the invite it was given
 * (android.util.Log.d, tag "AppInviteDialog") and answers the callback registered on the dialog with onSuccess,
 * posted to the main looper. canShow() is true: the stand-in supports app invites.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static final String TAG = "AppInviteDialog";

    /** Result of a stand-in invite: the app-link URL that was sent. */
    public static final class Result {
        private final String mApplinkUrl;

        Result(String applinkUrl) {
            mApplinkUrl = applinkUrl;
        }

        public String getApplinkUrl() {
            return mApplinkUrl;
        }
    }

    private FacebookCallback<Result> mCallback;

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        mCallback = callback;
    }

    public void show(final AppInviteContent content) {
        Log.d(TAG, "show " + content);
        final FacebookCallback<Result> callback = mCallback;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (content != null) {
                    callback.onSuccess(new Result(content.getApplinkUrl()));
                } else {
                    callback.onError(new FacebookException("No app invite content"));
                }
            }
        });
    }
}
