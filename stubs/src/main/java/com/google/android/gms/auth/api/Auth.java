/* Stand-in for Google Play services auth (com.google.android.gms.auth.api): the entry points of the legacy
 * GoogleApiClient sign-in. GoogleSignInApi signs in with the account the run set by GoogleSignIn.setAccount. */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInApiStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API =
            new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApiStandIn();

    private Auth() {
    }
}
