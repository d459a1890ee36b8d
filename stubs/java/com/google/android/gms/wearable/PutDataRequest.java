// Stand-in for Play services' PutDataRequest (no watch here): it holds the DataMap it is made of.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {

    private final Uri uri;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.uri = new Uri.Builder().scheme("wear").path(path).build();
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    /** Stand-in only: the data map of the PutDataMapRequest it was made from. */
    public DataMap getDataMap() {
        return dataMap;
    }
}
