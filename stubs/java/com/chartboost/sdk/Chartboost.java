/* Stand-in for the Chartboost SDK's Chartboost singleton: onCreate binds the app and its delegate; an interstitial
   (location "Default") caches at once, and showing displays it and closes it at once, each step asking or telling
   the delegate; onStart/startSession/onStop/onBackPressed are logged under the tag "Chartboost". */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final String LOCATION = "Default";
    private static Chartboost sInstance;
    private Context mContext;
    private ChartboostDelegate mDelegate;
    private boolean mCached;

    /** Passed to the delegate when a click waits for an age-gate confirmation. */
    public interface CBAgeGateConfirmation {
    }

    public static synchronized Chartboost sharedChartboost() {
        if (sInstance == null) {
            sInstance = new Chartboost();
        }
        return sInstance;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        Log.d(TAG, "onCreate " + appId);
        mContext = activity.getApplicationContext();
        mDelegate = delegate;
    }

    public Context getContext() {
        return mContext;
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public void startSession() {
        Log.d(TAG, "startSession");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    /** An interstitial closes as soon as it is shown, so back never finds one on screen. */
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    public void cacheInterstitial() {
        if (mDelegate.shouldRequestInterstitial(LOCATION)) {
            mCached = true;
            mDelegate.didCacheInterstitial(LOCATION);
        }
    }

    public boolean hasCachedInterstitial() {
        return mCached;
    }

    public void showInterstitial() {
        if (mDelegate.shouldDisplayInterstitial(LOCATION)) {
            mCached = false;
            mDelegate.didShowInterstitial(LOCATION);
            mDelegate.didCloseInterstitial(LOCATION);
            mDelegate.didDismissInterstitial(LOCATION);
        }
    }
}
