// Stand-in for Play services' PutDataMapRequest (no watch here).
package com.google.android.gms.wearable;

public class PutDataMapRequest {

    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    // No watch is waiting for the item, so urgency changes nothing.
    public PutDataMapRequest setUrgent() {
        return this;
    }

    public PutDataRequest asPutDataRequest() {
        // The request holds the same DataMap, so later puts still reach it, where the library
        // takes a snapshot here.
        return new PutDataRequest(path, dataMap);
    }
}
