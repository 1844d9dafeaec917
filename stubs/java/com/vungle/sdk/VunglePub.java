/* Stand-in for the Vungle SDK's VunglePub: after init a video is always available (Vungle manages its own cache);
   displaying plays it at once and reports the seconds watched to the event listener; onResume/onPause are logged
   under the tag "VunglePub". A test may call closeNextEarly(). */
package com.vungle.sdk;

import android.content.Context;
import android.util.Log;

public class VunglePub {
    private static final String TAG = "VunglePub";
    private static final double AD_LENGTH_SECS = 15;
    private static String sAppId;
    private static EventListener sEventListener;
    private static boolean sCloseNextEarly;

    public interface EventListener {
        void onVungleView(double watchedSeconds, double adLengthSeconds);

        void onVungleAdStart();

        void onVungleAdEnd();
    }

    public static void init(Context context, String appId) {
        Log.d(TAG, "init " + appId);
        sAppId = appId;
    }

    /** The stand-in's viewer never presses back, so the setting changes nothing. */
    public static void setBackButtonEnabled(boolean enabled) {
    }

    /** The stand-in's viewer never presses back, so the setting changes nothing. */
    public static void setIncentivizedBackButtonEnabled(boolean enabled) {
    }

    public static void setEventListener(EventListener listener) {
        sEventListener = listener;
    }

    public static boolean isVideoAvailable(boolean debug) {
        return sAppId != null;
    }

    public static boolean displayAdvert() {
        return play();
    }

    public static boolean displayIncentivizedAdvert(boolean showCloseButton) {
        return play();
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    /** Tests only: the viewer closes the next advert halfway through (a skip; no reward for an incentivised one). */
    public static void closeNextEarly() {
        sCloseNextEarly = true;
    }

    private static boolean play() {
        if (!isVideoAvailable(false)) {
            return false;
        }
        double watched = sCloseNextEarly ? AD_LENGTH_SECS / 2 : AD_LENGTH_SECS;
        sCloseNextEarly = false;
        if (sEventListener != null) {
            sEventListener.onVungleAdStart();
            sEventListener.onVungleView(watched, AD_LENGTH_SECS);
            sEventListener.onVungleAdEnd();
        }
        return true;
    }
}
