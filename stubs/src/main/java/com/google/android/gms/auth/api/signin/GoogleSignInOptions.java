/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): what a sign-in asks for
 * (games scope, an id token for a server client id, the e-mail). It is only recorded: the stand-in sign-in
 * writes it into the sign-in Intent. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, null, false);

    private final boolean mGames;
    private final String mServerClientId;
    private final boolean mEmail;

    private GoogleSignInOptions(boolean games, String serverClientId, boolean email) {
        mGames = games;
        mServerClientId = serverClientId;
        mEmail = email;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{games=" + mGames + ", idTokenFor=" + mServerClientId + ", email=" + mEmail + "}";
    }

    public static final class Builder {
        private final boolean mGames;
        private String mServerClientId;
        private boolean mEmail;

        public Builder(GoogleSignInOptions options) {
            mGames = options.mGames;
            mServerClientId = options.mServerClientId;
            mEmail = options.mEmail;
        }

        public Builder requestIdToken(String serverClientId) {
            // Any id, even null or empty, is taken here; the library rejects an empty id and a
            // second, different one.
            mServerClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            mEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mGames, mServerClientId, mEmail);
        }
    }
}
