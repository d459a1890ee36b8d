// Stand-in for Play services' PendingResult (no Play services app here): results are ready at
// once.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract R await();

    /** The callback runs on the main thread. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
