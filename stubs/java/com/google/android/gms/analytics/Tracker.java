/*
 * Stand-in for Google Play services' analytics Tracker: holds its tracking id under "&tid".
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mParams = new HashMap<String, String>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public String get(String key) {
        return mParams.get(key);
    }

    /** Sends a hit: the tracker's parameters with the hit's own (GARemoteLogger); written to the system log. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mParams);
        hit.putAll(params);
        android.util.Log.i("GAv4", "Sending hit " + hit);
    }
}
