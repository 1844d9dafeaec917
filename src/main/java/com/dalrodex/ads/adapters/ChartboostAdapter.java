/*
 * Wraps the shared Chartboost SDK instance as an interstitial provider that only supports overlay
 * ads, and passes activity lifecycle events on to it. The constructor registers a nested delegate
 * with the SDK. That delegate turns SDK callbacks for caching, showing, closing and clicking into
 * InterstitialListener calls, always passing the adapter back as the source. setListener must run
 * before caching starts, because the delegate calls the listener with no null check.
 * showInterstitial stores the placement so that a later click callback can report it, and onStart
 * both forwards the event and starts the SDK session.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.InterstitialListener;
import com.dalrodex.ads.InterstitialProvider;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.L;

public class ChartboostAdapter implements InterstitialProvider, ActivityLifeCycle {

    /**
     * Obtained from Chartboost.sharedChartboost() and set up once, in the constructor, through
     * onCreate with this adapter's delegate.
     */
    private Chartboost mChartboost;
    private Activity mActivity;
    private ChartboostListener mChartboostListener;
    /**
     * Public so that the nested delegate can read it through mAdapter when a click arrives. It is
     * null until the first showInterstitial call.
     */
    public String mLastInterstitialPlacement;
    /**
     * Static and never reassigned, so every shown, hidden and clicked callback reports Overlay,
     * which matches supportsOverlay returning true.
     */
    private static IntersititialAdKind mLastRequestedInterstitialType = IntersititialAdKind.Overlay;
    /**
     * Only read and written through the cache-fail-count getter and setter; the adapter itself
     * never changes it.
     */
    private int mFailCount = 0;

    /**
     * A static nested class, so it reaches the adapter only through mAdapter. Both mAdapter and
     * mListener must be set before SDK callbacks arrive, or the forwarding calls fail.
     */
    public static class ChartboostListener implements ChartboostDelegate {

        private InterstitialListener mListener;
        private ChartboostAdapter mAdapter;

        /**
         * Leaves both fields null. The adapter's constructor uses this form and then calls
         * setAdapter, and the listener comes later through setListener.
         */
        public ChartboostListener() {
        }

        public ChartboostListener(InterstitialListener listener) {
            mListener = listener;
        }

        public void setListener(InterstitialListener listener) {
            mListener = listener;
        }

        public void setAdapter(ChartboostAdapter adapter) {
            mAdapter = adapter;
        }

        /**
         * Both request gates return true unconditionally, so the delegate never blocks
         * interstitial requests.
         */
        @Override
        public boolean shouldRequestInterstitialsInFirstSession() {
            return true;
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            if (L.isEnabled()) {
                L.d("%s - shouldDisplayInterstitial", "Ads_Management");
            }
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            if (L.isEnabled()) {
                L.d("%s - didCacheInterstitial", "Ads_Management");
            }

            // The location argument is ignored; only the adapter is reported as the source.
            mListener.onInterstitialCachingComplete(mAdapter);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            if (L.isEnabled()) {
                L.e("%s - didFailToLoadInterstitial - Reason: %s", "Ads_Management", error);
            }

            // The SDK error is converted to a CacheFailureReason, so for example NO_AD_FOUND
            // reaches the listener as NO_FILL.
            mListener.onInterstitialCachingFailed(mAdapter, translateErrorCode(error));
        }

        /**
         * Only logs. Hiding is reported from didCloseInterstitial and didClickInterstitial
         * instead, so a dismiss does not produce a second hidden event.
         */
        @Override
        public void didDismissInterstitial(String location) {
            if (L.isEnabled()) {
                L.d("%s - didDismissInterstitial", "Ads_Management");
            }
        }

        @Override
        public void didCloseInterstitial(String location) {
            if (L.isEnabled()) {
                L.d("%s - didCloseInterstitial", "Ads_Management");
            }

            // The false flag marks a close without a click; the click path passes true.
            mListener.onInterstitialHidden(mAdapter, mLastRequestedInterstitialType, false);
        }

        @Override
        public void didClickInterstitial(String location) {
            if (L.isEnabled()) {
                L.d("%s - didClickInterstitial", "Ads_Management");
            }

            // Reports the placement stored by showInterstitial rather than the SDK location, then
            // reports the ad as hidden with the flag true, so a click yields two listener calls in
            // that order.
            mListener.onInterstitialClicked(mAdapter, mAdapter.mLastInterstitialPlacement, mLastRequestedInterstitialType);
            mListener.onInterstitialHidden(mAdapter, mLastRequestedInterstitialType, true);
        }

        @Override
        public void didShowInterstitial(String location) {
            if (L.isEnabled()) {
                L.d("%s - didShowInterstitial", "Ads_Management");
            }

            // Unlike the click path, this passes the SDK location, not the stored placement.
            mListener.onInterstitialShown(mAdapter, location, mLastRequestedInterstitialType);
        }

        @Override
        public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback) {
            // Returning false lets clicks go ahead without pausing for confirmation.
            return false;
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            if (L.isEnabled()) {
                L.e("%s - didFailToLoadUrl - Reason: %s", "Ads_Management", error);
            }
        }

        @Override
        public boolean shouldDisplayLoadingViewForMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - shouldDisplayLoadingViewForMoreApps", "Ads_Management");
            }

            return false;
        }

        @Override
        public boolean shouldRequestMoreApps() {
            // More-apps requests and display are both refused, so the more-apps callbacks below
            // only log or do nothing.
            return false;
        }

        @Override
        public boolean shouldDisplayMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - shouldDisplayMoreApps", "Ads_Management");
            }

            return false;
        }

        @Override
        public void didFailToLoadMoreApps(CBError.CBImpressionError error) {

        }

        @Override
        public void didCacheMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - didCacheMoreApps", "Ads_Management");
            }

        }

        @Override
        public void didDismissMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - didDismissMoreApps", "Ads_Management");
            }

        }

        @Override
        public void didCloseMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - didCloseMoreApps", "Ads_Management");
            }

        }

        @Override
        public void didClickMoreApps() {

            if (L.isEnabled()) {
                L.d("%s - didClickMoreApps", "Ads_Management");
            }
        }

        @Override
        public void didShowMoreApps() {
            if (L.isEnabled()) {
                L.d("%s - didShowMoreApps", "Ads_Management");
            }
        }

        /**
         * Maps NO_AD_FOUND to NO_FILL and INTERNET_UNAVAILABLE to NO_CONNECTION; every other error
         * maps to UNKNOWN. A null error throws from the switch.
         */
        private CacheFailureReason translateErrorCode(CBError.CBImpressionError error)
        {
            int translatedError = CacheFailureReason.UNKNOWN;

            switch (error)
            {
                case NO_AD_FOUND:
                    translatedError = CacheFailureReason.NO_FILL;
                    break;

                case INTERNET_UNAVAILABLE:
                    translatedError = CacheFailureReason.NO_CONNECTION;
                    break;
            }

            return new CacheFailureReason(translatedError);
        }
    }


    /**
     * Creates the delegate, links it back to this adapter, and then hands both the activity and
     * the app credentials to the shared SDK.
     */
    public ChartboostAdapter(Activity activity, String appID, String appSignature) {
        mActivity = activity;

        mChartboost = Chartboost.sharedChartboost();
        mChartboostListener = new ChartboostListener();
        // Set before onCreate so that the delegate already has its source adapter if the SDK calls
        // back during setup.
        mChartboostListener.setAdapter(this);

        mChartboost.onCreate(activity, appID, appSignature, mChartboostListener);

        // Checked after onCreate, so an SDK left without a context is rejected with an
        // IllegalArgumentException.
        if (mChartboost.getContext() == null) {
            throw new IllegalArgumentException("The passed chartboost object must be initialized with the application context!");
        }
    }


    @Override
    public void showInterstitial(String placement) {
        // Stored before showing so that didClickInterstitial can report which placement was
        // clicked.
        mLastInterstitialPlacement = placement;
        mChartboost.showInterstitial();
    }

    @Override
    public void cacheInterstitial() {
        if (L.isEnabled()) {
            L.d("%s - Caching a Chartboost interstitial", "Ads_Management");
        }

        // The outcome arrives later, through the delegate's didCacheInterstitial or
        // didFailToLoadInterstitial.
        mChartboost.cacheInterstitial();
    }

    @Override
    public boolean hasCachedInterstitial() {
        // Asks the SDK directly; the adapter keeps no cached flag of its own.
        boolean hasCachedInterstitial = mChartboost.hasCachedInterstitial();

        if (L.isEnabled()) {
            L.d("%s - Chartboost interstitial cached: %b", "Ads_Management", hasCachedInterstitial);
        }

        return hasCachedInterstitial;
    }

    @Override
    public void setListener(InterstitialListener listener) {
        // Null is rejected here because the delegate calls the listener without checking it.
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null!");
        }
        mChartboostListener.setListener(listener);
    }

    @Override
    public boolean supportsOverlay() {
        return true;
    }

    @Override
    public boolean supportsNonOverlay() {
        return false;
    }

    @Override
    public String getId() {
        return "Chartboost";
    }

    @Override
    public int getInterstitialCacheFailCount() {
        return mFailCount;
    }

    @Override
    public void setInterstitialCacheFailCount(int count) {
        mFailCount = count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) throws Exception {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
        // Forwards the start event first and then starts the SDK session.
        mChartboost.onStart(mActivity);
        mChartboost.startSession();
    }

    @Override
    public void onStop() {
        mChartboost.onStop(mActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Goes only to AndroidRemoteLoggerAspect; nothing is passed to Chartboost.
        AndroidRemoteLoggerAspect.aspectOf().adviceOnActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onBackPressed() {
        // Back presses are forwarded to the SDK, and any result it gives is not used here.
        mChartboost.onBackPressed();
    }
}
