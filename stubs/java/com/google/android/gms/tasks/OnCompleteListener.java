// Stand-in for Play services' OnCompleteListener (no Play services app here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
