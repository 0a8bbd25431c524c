/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core.identity): sign-in with the account the run sets through
 * setAccount(userId, userName, token, secret). authorize starts an activity for result (action ACTION_AUTHORIZE,
 * request code getRequestCode()); when the game forwards that result to onActivityResult, the callback gets
 * success with a TwitterSession of that account, or failure when none is set (userId 0 or a null token).
 * idForToken lets the stand-in backend check a token.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TwitterAuthClient {

    private static final String TAG = "TwitterAuthClient";

    /** Action of the Intent that authorize starts. */
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.core.identity.AUTHORIZE";
    private static final int REQUEST_CODE = 0x7A11;

    private static final class Account {
        final long userId;
        final String userName;
        final String token;
        final String secret;

        Account(long userId, String userName, String token, String secret) {
            this.userId = userId;
            this.userName = userName;
            this.token = token;
            this.secret = secret;
        }
    }

    private static volatile Account sAccount;
    /** token -> user id of every token handed out by setAccount (one current token per user id). */
    private static final Map<String, Long> sTokenOwners = new ConcurrentHashMap<String, Long>();
    private static final Map<Long, String> sTokenOfUser = new ConcurrentHashMap<Long, String>();

    private Callback<TwitterSession> mPending;

    public TwitterAuthClient() {
    }

    /**
     * Sets the account the next sign-in completes with; setAccount(0, null, null, null) (userId 0 or a null
     * token) means no account, and sign-in fails.
     */
    public static synchronized void setAccount(long userId, String userName, String token, String secret) {
        if (userId == 0 || token == null) {
            sAccount = null;
            return;
        }
        sAccount = new Account(userId, userName, token, secret);
        String oldToken = sTokenOfUser.put(userId, token);
        if (oldToken != null && !oldToken.equals(token)) {
            sTokenOwners.remove(oldToken);
        }
        sTokenOwners.put(token, userId);
    }

    /** The user id (as a String) whose token this is (as set through setAccount), or null. */
    public static String idForToken(String token) {
        if (token == null) {
            return null;
        }
        Long id = sTokenOwners.get(token);
        return id == null ? null : String.valueOf(id);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        synchronized (this) {
            mPending = callback;
        }
        Log.d(TAG, "authorize");
        try {
            activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Callback<TwitterSession> pending = takePending();
            if (pending != null) {
                pending.failure(new TwitterException("Authorize failed: " + e.getMessage()));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Callback<TwitterSession> callback = takePending();
        if (callback == null) {
            return;
        }
        Account account = sAccount;
        if (account == null) {
            Log.d(TAG, "authorize failed: no account set");
            callback.failure(new TwitterException("Authorize failed: no account"));
            return;
        }
        Log.d(TAG, "authorize success: userId=" + account.userId);
        TwitterSession session = new TwitterSession(new TwitterAuthToken(account.token, account.secret),
                account.userId, account.userName);
        callback.success(new Result<TwitterSession>(session));
    }

    private synchronized Callback<TwitterSession> takePending() {
        Callback<TwitterSession> pending = mPending;
        mPending = null;
        return pending;
    }
}
