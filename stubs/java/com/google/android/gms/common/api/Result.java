// Stand-in for Play services' Result (no Play services app here).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
