/*
 * Stand-in for the Facebook SDK (com.facebook.login): sign-in with the account the run sets through
 * setAccount(userId, name, token). logInWithReadPermissions starts an activity for result (action ACTION_LOGIN,
 * request code LOGIN_REQUEST_CODE); when the game forwards that result to the CallbackManager, the registered
 * callback gets onSuccess with an AccessToken of the account's token/userId (and the current Profile gets its
 * name), or onCancel() when no account is set. idForToken lets the stand-in backend check a token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginManager {

    private static final String TAG = "LoginManager";

    /** Action of the Intent that logInWithReadPermissions starts. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Extra of that Intent: the permissions asked for (ArrayList of String). */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    /** Request code of that Intent; the result for it goes to the registered login callback. */
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static final class Account {
        final String userId;
        final String name;
        final String token;

        Account(String userId, String name, String token) {
            this.userId = userId;
            this.name = name;
            this.token = token;
        }
    }

    private static volatile Account sAccount;
    /** token -> user id of every token handed out by setAccount (one current token per user id). */
    private static final Map<String, String> sTokenOwners = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> sTokenOfUser = new ConcurrentHashMap<String, String>();

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mLastCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Sets the account the next sign-in completes with; userId null means no account (sign-in is cancelled).
     */
    public static synchronized void setAccount(String userId, String name, String token) {
        if (userId == null) {
            sAccount = null;
            return;
        }
        sAccount = new Account(userId, name, token);
        String oldToken = sTokenOfUser.remove(userId);
        if (oldToken != null) {
            sTokenOwners.remove(oldToken);
        }
        if (token != null) {
            sTokenOfUser.put(userId, token);
            sTokenOwners.put(token, userId);
        }
    }

    /** The user id whose token this is (as set through setAccount), or null. */
    public static String idForToken(String token) {
        if (token == null) {
            return null;
        }
        return sTokenOwners.get(token);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("CallbackManager must come from CallbackManager.Factory.create()");
        }
        synchronized (this) {
            mLastCallback = callback;
        }
        ((CallbackManagerImpl) callbackManager).registerHandler(LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        deliverResult(callback);
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ArrayList<String> asked = new ArrayList<String>();
        if (permissions != null) {
            asked.addAll(permissions);
        }
        Log.d(TAG, "logInWithReadPermissions " + asked);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, asked);
        try {
            activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            FacebookCallback<LoginResult> callback;
            synchronized (this) {
                callback = mLastCallback;
            }
            if (callback != null) {
                callback.onError(new FacebookException("Log in attempt failed: " + e.getMessage()));
            }
        }
    }

    public void logOut() {
        Log.d(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void deliverResult(FacebookCallback<LoginResult> callback) {
        Account account = sAccount;
        if (account == null) {
            Log.d(TAG, "login cancelled: no account set");
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken accessToken = new AccessToken(account.token, account.userId);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(account.userId, account.name));
        Log.d(TAG, "login success: userId=" + account.userId);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
