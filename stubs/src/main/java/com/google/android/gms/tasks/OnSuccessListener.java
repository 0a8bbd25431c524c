/* Stand-in for Google Play services tasks (com.google.android.gms.tasks): given the result of a Task that
 * succeeded. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
