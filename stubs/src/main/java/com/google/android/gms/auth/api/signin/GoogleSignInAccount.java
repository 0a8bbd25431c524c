/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): the account a sign-in
 * completed with, as the run set it by GoogleSignIn.setAccount(id, displayName, idToken). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mId;
    private final String mDisplayName;
    private final String mIdToken;

    GoogleSignInAccount(String id, String displayName, String idToken) {
        mId = id;
        mDisplayName = displayName;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + mId + ", displayName=" + mDisplayName + "}";
    }
}
