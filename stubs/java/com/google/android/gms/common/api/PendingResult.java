// Stand-in for Play services' PendingResult (no Play services app here): results are ready at
// once.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {

    public abstract R await();

    public abstract R await(long time, TimeUnit units);

    /** The callback runs on the main thread. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
