/* Stand-in for Google Play services tasks (com.google.android.gms.tasks): the outcome of an asynchronous
 * call. The stand-in services hand out CompletedTask, whose listeners are posted to the main looper. */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result; throws a RuntimeException (wrapping the failure) when the task failed. */
    public abstract TResult getResult();

    /** The result; throws the failure itself when it is an exceptionType, otherwise as getResult(). */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);
}
