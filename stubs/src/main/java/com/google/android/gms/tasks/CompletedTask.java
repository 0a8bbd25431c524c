/* Stand-in for Google Play services tasks (com.google.android.gms.tasks): a Task that is already complete,
 * with a result (success) or an exception (failure). Listeners are always posted to the main looper. */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the Play services Task, the Activity passed to addOnCompleteListener is ignored, so that
 * listener is not dropped when the activity stops.
 */
public final class CompletedTask<TResult> extends Task<TResult> {
    private final TResult mResult;
    private final Exception mException;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CompletedTask(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public static <TResult> CompletedTask<TResult> success(TResult result) {
        return new CompletedTask<TResult>(result, null);
    }

    public static <TResult> CompletedTask<TResult> failure(Exception exception) {
        if (exception == null) {
            throw new IllegalArgumentException("a failed task needs an exception");
        }
        return new CompletedTask<TResult>(null, exception);
    }

    @Override
    public boolean isSuccessful() {
        return mException == null;
    }

    @Override
    public TResult getResult() {
        if (mException != null) {
            // The real Task wraps a failure in RuntimeExecutionException; this stub throws a plain
            // RuntimeException around it.
            throw new RuntimeException(mException);
        }
        return mResult;
    }

    @Override
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (mException != null && exceptionType.isInstance(mException)) {
            throw exceptionType.cast(mException);
        }
        return getResult();
    }

    @Override
    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        final Task<TResult> task = this;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(mResult);
                }
            });
        }
        return this;
    }
}
