/* Stand-in for the AdColony SDK's AdColonyAd: an ad of one zone; ready when its zone was configured (unless a test's
   AdColony.failNextAd() took its fill); show() plays it at once and reports the outcome to the ad listener. */
package com.jirbo.adcolony;

public abstract class AdColonyAd {
    private final boolean mReady;
    AdColonyAdListener mListener;
    private boolean mShown;
    private boolean mSkipped;

    AdColonyAd(String zoneId) {
        mReady = AdColony.sZoneIds.contains(zoneId) && !AdColony.sFailNextAd;
        AdColony.sFailNextAd = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        if (mReady) {
            if (mListener != null) {
                mListener.onAdColonyAdStarted(this);
            }
            mSkipped = AdColony.sSkipNext;
            AdColony.sSkipNext = false;
            mShown = !mSkipped;
        }
        if (mListener != null) {
            mListener.onAdColonyAdAttemptFinished(this);
        }
    }

    public boolean shown() {
        return mShown;
    }

    public boolean skipped() {
        return mSkipped;
    }

    /** The stand-in's ads are never canceled by the SDK. */
    public boolean canceled() {
        return false;
    }
}
