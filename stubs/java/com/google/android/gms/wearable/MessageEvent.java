// Stand-in for Play services' MessageEvent (no watch here): a run implements it to deliver a
// message of its own to a WearableListenerService.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
