/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): the working
 * GoogleSignInApi behind Auth.GoogleSignInApi. The sign-in "screen" is not shown: the result the game forwards
 * succeeds with the account the run set by GoogleSignIn.setAccount, or fails when none is set. signOut signs out
 * and answers its ResultCallback with status 0, posted to the main looper. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApiStandIn implements GoogleSignInApi {

    @Override
    public Intent getSignInIntent(GoogleApiClient client) {
        return GoogleSignIn.newSignInIntent(null);
    }

    @Override
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(GoogleSignIn.completeSignIn());
    }

    @Override
    public PendingResult<Status> signOut(GoogleApiClient client) {
        GoogleSignIn.signOut();
        final Status status = new Status(0);
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(final ResultCallback<? super Status> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status);
                    }
                });
            }
        };
    }
}
