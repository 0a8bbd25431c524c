/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): the sign-in client of
 * GoogleSignIn.getClient. silentSignIn succeeds only when the run has set an account and that account signed in
 * before; otherwise it fails with ApiException (sign-in required). */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mOptions = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.silentSignIn();
    }

    public Intent getSignInIntent() {
        return GoogleSignIn.newSignInIntent(mOptions);
    }
}
