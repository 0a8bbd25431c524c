/* Stand-in for Google Play services (com.google.android.gms.common.api): a result that is handed to its
 * ResultCallback once set (the stand-in services post it to the main looper). */
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
