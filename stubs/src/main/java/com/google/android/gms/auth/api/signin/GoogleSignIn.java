/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): the Google account of the
 * run. A test or the example sets it with setAccount(id, displayName, idToken) (id null = no account); every
 * sign-in completes with that account, or is cancelled when none is set. It also remembers which account signed
 * in (getLastSignedInAccount, silent sign-in) and, like Google's tokeninfo endpoint, which account each id token
 * belongs to (idForToken, asked by the stand-in backend server). expireSignIn lets the signed-in session expire:
 * the account stays the last signed in, but silent sign-in fails until the next interactive sign-in. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {
    private static final String TAG = "GoogleSignIn";
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Status codes of the failures answered here. */
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    private static final Object LOCK = new Object();
    /** The account on the device, as the run set it; null = none. */
    private static GoogleSignInAccount sAccount;
    /** The account signed in to the app; null = signed out. */
    private static GoogleSignInAccount sSignedIn;
    /** The signed-in session has expired: silent sign-in fails until an interactive sign-in. */
    private static boolean sExpired;
    /** Every id token handed to setAccount -> the account id it belongs to. */
    private static final Map<String, String> sTokenOwners = new HashMap<String, String>();

    private GoogleSignIn() {
    }

    /**
     * Run hook: sets the Google account sign-in completes with (id null = no account: sign-in is cancelled).
     * Setting another account (or none) signs the previous one out; the same id keeps it signed in.
     */
    public static void setAccount(String id, String displayName, String idToken) {
        synchronized (LOCK) {
            if (id == null) {
                sAccount = null;
                sSignedIn = null;
                return;
            }
            sAccount = new GoogleSignInAccount(id, displayName, idToken);
            if (sSignedIn != null) {
                sSignedIn = id.equals(sSignedIn.getId()) ? sAccount : null;
            }
            if (idToken != null) {
                sTokenOwners.put(idToken, id);
            }
        }
    }

    /** Run hook: the signed-in account's session expires (as when its token is no longer valid). */
    public static void expireSignIn() {
        synchronized (LOCK) {
            sExpired = true;
        }
    }

    /** For the stand-in backend server (like Google's tokeninfo): the account id an id token belongs to, or null. */
    public static String idForToken(String idToken) {
        if (idToken == null) {
            return null;
        }
        synchronized (LOCK) {
            return sTokenOwners.get(idToken);
        }
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        synchronized (LOCK) {
            return sSignedIn;
        }
    }

    /** The result of the sign-in activity: success with the account set, or ApiException when none is set. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The data Intent is ignored here, while the library reads the sign-in result out of it.
        GoogleSignInAccount account = completeSignIn();
        if (account == null) {
            return CompletedTask.failure(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return CompletedTask.success(account);
    }

    static Intent newSignInIntent(GoogleSignInOptions options) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (options != null) {
            intent.putExtra("signInOptions", options.toString());
        }
        return intent;
    }

    /** Completes an interactive sign-in: signs in the account set and returns it, or null when none is set. */
    static GoogleSignInAccount completeSignIn() {
        synchronized (LOCK) {
            sSignedIn = sAccount;
            sExpired = false;
            Log.d(TAG, sAccount == null ? "sign-in cancelled: no account set" : "signed in " + sAccount);
            return sAccount;
        }
    }

    static Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account;
        synchronized (LOCK) {
            account = sAccount != null && sSignedIn != null && !sExpired ? sSignedIn : null;
        }
        Log.d(TAG, account == null ? "silent sign-in: sign-in required" : "silent sign-in " + account);
        if (account == null) {
            return CompletedTask.failure(new ApiException(new Status(SIGN_IN_REQUIRED)));
        }
        return CompletedTask.success(account);
    }

    static void signOut() {
        synchronized (LOCK) {
            Log.d(TAG, "signed out " + sSignedIn);
            sSignedIn = null;
        }
    }
}
