/* Stand-in for the Google Mobile Ads SDK's InterstitialAd: loadAd loads at once and show() opens the ad, which the
   viewer then closes; each step is reported to the listener on the main thread, as the SDK does. A failed load
   happens only after a test's failNextLoad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private static Integer sFailNextLoad;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    /** Tests only: the next load of any interstitial fails with this AdRequest.ERROR_CODE_*. */
    public static void failNextLoad(int errorCode) {
        sFailNextLoad = errorCode;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (mAdUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        final Integer failure = sFailNextLoad;
        sFailNextLoad = null;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = failure == null;
                if (mAdListener == null) {
                    return;
                }
                if (failure != null) {
                    mAdListener.onAdFailedToLoad(failure);
                } else {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                    mAdListener.onAdClosed();
                }
            }
        });
    }
}
