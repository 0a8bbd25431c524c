/* Stand-in for Google Play services (com.google.android.gms.common.api): the failure of a Task, holding the
 * Status the stand-in service answered (e.g. sign-in cancelled when the run set no account). */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status);
        mStatus = status;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
