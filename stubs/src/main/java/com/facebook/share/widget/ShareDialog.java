/*
 * Stand-in for the Facebook SDK (com.facebook.share.widget): show(content) logs what it was given
 * (android.util.Log.d, tag "ShareDialog") and answers the callback registered on the dialog with onSuccess,
 * posted to the main looper. canShow is true for link, photo and video content.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike the Facebook SDK, whose dialog reports through the CallbackManager once the user acts,
 * this stub ignores the activity and CallbackManager and shows nothing. For link, photo or video
 * content it posts onSuccess with a post id it makes up ("post-1", "post-2", and so on).
 */
public class ShareDialog {

    private static final String TAG = "ShareDialog";
    private static final AtomicInteger sPostCount = new AtomicInteger();

    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class
                || contentType == SharePhotoContent.class
                || contentType == ShareVideoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(final ShareContent content) {
        Log.d(TAG, "show " + content);
        final FacebookCallback<Sharer.Result> callback = mCallback;
        if (callback == null) {
            return;
        }
        final boolean supported = content != null && canShow(content.getClass());
        final String postId = supported ? "post-" + sPostCount.incrementAndGet() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (supported) {
                    callback.onSuccess(new Sharer.Result(postId));
                } else {
                    callback.onError(new FacebookException("Unsupported share content: " + content));
                }
            }
        });
    }
}
