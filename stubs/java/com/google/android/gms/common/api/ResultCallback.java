// Stand-in for Play services' ResultCallback (no Play services app here).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
