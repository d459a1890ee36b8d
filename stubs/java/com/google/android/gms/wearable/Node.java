// Stand-in for Play services' wearable Node (no watch here).
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
