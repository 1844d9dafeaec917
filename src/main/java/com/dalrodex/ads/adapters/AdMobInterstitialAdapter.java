/*
 * Loads and shows AdMob interstitials and reports each stage to the listener inherited from
 * AbstractInterstitialProvider. cacheInterstitial sends a load on the UI thread; the AdListener
 * sets mIsLoaded on success, and hasCachedInterstitial reads that flag. showInterstitial records
 * the placement and shows the ad on the UI thread. Open, close and leave-application events are
 * reported with the NonOverlay kind. A failed load, a close and leaving the app each clear the
 * loaded flag and the placement.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.api.ads.IntersititialAdKind;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobInterstitialAdapter extends AbstractInterstitialProvider {

    private AtomicBoolean mIsLoaded = new AtomicBoolean();
    private InterstitialAd mAd;
    private Activity mActivity;
    /**
     * Never reassigned, so every event reports NonOverlay, in line with supportsOverlay returning
     * false.
     */
    private IntersititialAdKind mLastRequestedInterstitialType=IntersititialAdKind.NonOverlay;

    private String mLastPlacement;
    // for test purposes
    private String mTestDeviceId;

    public AdMobInterstitialAdapter(Activity activity, String id,
            String testDeviceId) {
        this.mActivity = activity;
        this.mTestDeviceId = testDeviceId;
        this.mAd = new InterstitialAd(activity);
        this.mAd.setAdUnitId(id);
        this.mAd.setAdListener(new AdListener() {
            // Set when the user leaves the app from the ad, reported on close, then cleared, so it
            // covers one showing from open to close.
            private boolean mWasClicked = false;
            @Override
            public void onAdLoaded() {
                mIsLoaded.set(true);
                mListener.onInterstitialCachingComplete(AdMobInterstitialAdapter.this);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                CacheFailureReason reason = AdMobErrorTranslator.translateErrorCode(errorCode);
                mListener.onInterstitialCachingFailed(AdMobInterstitialAdapter.this, reason);
                reset();
            }

            @Override
            public void onAdOpened() {
                mListener.onInterstitialShown(AdMobInterstitialAdapter.this, mLastPlacement, mLastRequestedInterstitialType);
            }

            @Override
            public void onAdClosed() {
                mListener.onInterstitialHidden(AdMobInterstitialAdapter.this, mLastRequestedInterstitialType,mWasClicked);
                mWasClicked=false;
                reset();
            }

            @Override
            public void onAdLeftApplication() {
                mWasClicked=true;
                mListener.onInterstitialClicked(AdMobInterstitialAdapter.this, mLastPlacement, mLastRequestedInterstitialType);
                reset();
            }
        });
    }

    @Override
    public String getId() {
        return "AdMob";
    }

    @Override
    public boolean supportsOverlay() {
        return false;
    }

    @Override
    public boolean supportsNonOverlay() {
        return true;
    }

    @Override
    public void cacheInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder requestBuilder = new AdRequest.Builder();
                // A test device is added only when the id is non-null and not blank; for example "
                // " trims to length 0 and is skipped.
                if (mTestDeviceId != null && mTestDeviceId.trim().length()>0) {
                    requestBuilder.addTestDevice(mTestDeviceId);
                }
                mAd.loadAd(requestBuilder.build());
            }
        });
    }

    @Override
    public boolean hasCachedInterstitial() {
        return mIsLoaded.get();
    }

    @Override
    public void showInterstitial(final String placement) {
        this.mLastPlacement =placement;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mIsLoaded is not checked here; hasCachedInterstitial is the separate readiness
                // check.
                mAd.show();
            }
        });
    }

    /**
     * After this, hasCachedInterstitial reports false until the next successful load, and later
     * events carry a null placement until showInterstitial sets one.
     */
    private void reset() {
        mLastPlacement =null;
        mIsLoaded.set(false);
    }

}
