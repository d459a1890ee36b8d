// Stand-in for Play services' PutDataMapRequest (no watch here).
package com.google.android.gms.wearable;

public class PutDataMapRequest {

    private final String path;
    private final DataMap dataMap = new DataMap();
    private boolean urgent;

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataMapRequest setUrgent() {
        urgent = true;
        return this;
    }

    /** The data map is written into the request's data bytes (DataMap.fromByteArray reads it). */
    public PutDataRequest asPutDataRequest() {
        PutDataRequest request = PutDataRequest.create(path).setData(dataMap.toByteArray());
        if (urgent)
            request.setUrgent();
        return request;
    }
}
