/* Stand-in for the AdColony SDK's AdColony class: configure registers the zones, whose ads are then ready at once;
   resume and pause follow the host activity (logged under the tag "AdColony"). Tests may call skipNext() and failNextAd(). */
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
    static final String TAG = "AdColony";
    static final Set<String> sZoneIds = new HashSet<String>();
    static boolean sSkipNext;
    static boolean sFailNextAd;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        Log.d(TAG, "configure " + appId + " (" + clientOptions + ") zones " + Arrays.toString(zoneIds));
        sZoneIds.addAll(Arrays.asList(zoneIds));
    }

    /** Ads in the configured zones are available from configure on and stay so: there is no change to report. */
    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume");
    }

    public static void pause() {
        Log.d(TAG, "pause");
    }

    /** Tests only: the viewer skips the next ad shown. */
    public static void skipNext() {
        sSkipNext = true;
    }

    /** Tests only: the next ad object built gets no fill (not ready). */
    public static void failNextAd() {
        sFailNextAd = true;
    }
}
