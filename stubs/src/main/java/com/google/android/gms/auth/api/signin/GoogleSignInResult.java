/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): the outcome of the legacy
 * sign-in: a success holding the account, or not a success (no account was set). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(GoogleSignInAccount account) {
        mAccount = account;
    }

    public boolean isSuccess() {
        return mAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}
