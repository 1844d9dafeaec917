/* Stand-in for the StartApp SDK's StartAppAd: loadAd loads an interstitial at once and tells the listener;
   showAd displays the loaded ad and closes it at once (false when none is loaded); onResume/onPause/onBackPressed
   are logged under the tag "StartApp". */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

import com.startapp.android.publish.model.AdPreferences;

public class StartAppAd extends Ad {
    static final String TAG = "StartApp";
    private boolean mReady;

    public StartAppAd(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        loadAd(new AdPreferences(), listener);
    }

    /** The stand-in serves the same ads wherever the user is, so the preferences change nothing. */
    public void loadAd(AdPreferences preferences, AdEventListener listener) {
        mReady = true;
        listener.onReceiveAd(this);
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean showAd(AdDisplayListener listener) {
        if (!mReady) {
            return false;
        }
        mReady = false;
        listener.adDisplayed(this);
        listener.adHidden(this);
        return true;
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    /** An ad closes as soon as it is shown, so back never finds one on screen. */
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }
}
