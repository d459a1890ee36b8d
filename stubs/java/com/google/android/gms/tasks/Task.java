// Stand-in for Play services' Task (no Play services app here): tasks are complete when returned
// and call their listeners on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract TResult getResult();

    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** The listener is dropped if the activity is destroyed first. */
    public abstract Task<TResult> addOnCompleteListener(Activity activity,
                                                        OnCompleteListener<TResult> listener);
}
