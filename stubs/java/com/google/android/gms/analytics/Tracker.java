// Stand-in for Play services' analytics Tracker (no analytics servers here): hits are logged with
// android.util.Log and the last ones kept; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";
    private static final int MAX_KEPT_HITS = 100;

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker() {
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    // Nothing is sent, so exceptions are not reported either.
    public void enableExceptionReporting(boolean enable) {
    }

    /** The tracker's own fields (e.g. the screen name) go with every hit. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.i(TAG, "hit " + hit);
        synchronized (sentHits) {
            if (sentHits.size() == MAX_KEPT_HITS)
                sentHits.remove(0);
            sentHits.add(hit);
        }
    }

    /** Stand-in only: the last hits sent through this tracker, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
