/* Stand-in for Google Play services tasks (com.google.android.gms.tasks): told when a Task has completed. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
