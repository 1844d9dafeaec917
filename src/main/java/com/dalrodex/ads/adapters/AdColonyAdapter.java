/*
 * Wraps the AdColony SDK to supply plain and incentivised (V4VC) video ads, each with its own zone
 * id. The constructor configures the SDK once. setListener(VideoAdListener) builds the shared
 * AdColony ad listener and registers an availability listener, and each cache method calls its
 * listener without a null check, so the matching setListener must run first. Both show methods
 * record the placement and video kind in shared fields. The one ad listener reads those fields
 * when an attempt finishes to send the result to the plain or incentivised listener. Activity
 * resume and pause are forwarded to the SDK.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.IncentivisedVideoAdListener;
import com.dalrodex.ads.IncentivisedVideoAdProvider;
import com.dalrodex.ads.VideoAdListener;
import com.dalrodex.ads.VideoAdProvider;
import com.dalrodex.api.ads.VideoKind;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;

public class AdColonyAdapter implements VideoAdProvider, IncentivisedVideoAdProvider, ActivityLifeCycle {

    private Activity mActivity;

    private AdColonyVideoAd mVideoAd;

    private int mIncentivisedFailCount = 0;
    private int mVideoFailCount = 0;
    private VideoAdListener mVideoAdListener;
    private IncentivisedVideoAdListener mIncentivisedVideoAdListener;
    private String mLastVideoAdPlacement;
    /**
     * Starts as Incentivised, so a finish callback arriving before any show call is sent to the
     * incentivised listener.
     */
    private VideoKind mLastDisplayedVideoAdType = VideoKind.Incentivised;
    private AdColonyAdListener mAdColonyAdListener;
    private AdColonyV4VCAd mIncentivisedVideoAd;
    private String mAdColonyVideoZoneId;
    private String mAdColonyIncentivisedVideoZoneId;

    /**
     * Public Constructor for AdColonyAdapter
     * @param activity - The activity to pass to the adapter that runs it.
     * @param appId -see the parent documentation
     * @param adColonyV4VC_Zone_id -see the parent documentation
     * @param videoZoneId -see the parent documentation
     */
	public AdColonyAdapter(Activity activity,String appId, 
			String videoZoneId,
			String adColonyV4VC_Zone_id) {
        mAdColonyVideoZoneId=videoZoneId;
        mAdColonyIncentivisedVideoZoneId=adColonyV4VC_Zone_id;
        mActivity=activity;
        // Detects Amazon-store installs so the SDK options name that store; any other origin is
        // reported as google.
        final boolean isAmazon = AndroidUtils.getPackageOrigin(mActivity, mActivity.getPackageName()).getOrigin()
                == AndroidUtils.PackageOrigin.Origin.Amazon;
        // Example: an Amazon install yields "version:1.0,store:amazon,skippable"; otherwise the
        // store part is "google".
        final String clientOptions = "version:1.0,store:"+(isAmazon?"amazon":"google")+",skippable";
        // Both zone ids are registered here; the same ids later build the ad objects and are
        // matched against availability events.
        AdColony.configure(mActivity, clientOptions, appId, videoZoneId, adColonyV4VC_Zone_id);
	}
	
	@Override
	public String getId() {
		return "AdColony";
	}

	@Override
	public int getVideoCacheFailCount() {
		return this.mVideoFailCount;
	}

	@Override
	public void setVideoCacheFailCount(int failcount) {
		this.mVideoFailCount = failcount;
		
	}

	@Override
	public int getIncentivisedVideoCacheFailCount() {
		return this.mIncentivisedFailCount;
	}

	@Override
	public void setIncentivisedVideoCacheFailCount(int failcount) {
		this.mIncentivisedFailCount = failcount;
	}

	@Override
	public void cacheVideoAd() {
        // A new ad object replaces the old one on each call, and readiness is checked at once
        // instead of waiting for a load callback; if it is not ready, the availability listener
        // from setListener can still report completion later.
        mVideoAd = new AdColonyVideoAd(mAdColonyVideoZoneId);
        if (hasCachedVideoAd()) {
            mVideoAdListener.onVideoCachingCompleted(this);
        } else {
            // A failure is classed as NO_CONNECTION only when the device reports offline; every
            // other not-ready case is UNKNOWN.
            final boolean offline = AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline;
            final CacheFailureReason reason = offline ? new CacheFailureReason(CacheFailureReason.NO_CONNECTION) : new CacheFailureReason(CacheFailureReason.UNKNOWN);
            mVideoAdListener.onVideoCachingFailed(this, reason);
        }
    }

	@Override
	public void cacheIncentivisedVideoAd() {
		// Same flow as cacheVideoAd, but with the V4VC zone and the incentivised listener.
		mIncentivisedVideoAd = new AdColonyV4VCAd(mAdColonyIncentivisedVideoZoneId);
		if (hasCachedIncentivisedVideoAd()) {
			mIncentivisedVideoAdListener.onIncentivisedVideoCachingCompleted(this);
		} else {
			final boolean offline = AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline;
			final CacheFailureReason reason = offline ? new CacheFailureReason(CacheFailureReason.NO_CONNECTION) : new CacheFailureReason(CacheFailureReason.UNKNOWN);
			mIncentivisedVideoAdListener.onIncentivisedVideoCachingFailed(this, reason);
		}
	}

	@Override
	public boolean showVideoAd(final String placement) {
		// Placement and kind are saved before showing, because the finish callback only receives
		// the AdColony ad and needs these to pick the listener and report the placement.
		mLastVideoAdPlacement = placement;
        mLastDisplayedVideoAdType = VideoKind.NonIncentivised;
        // Ready only means an ad object exists because cacheVideoAd has run, not that the SDK has
        // loaded it; without a prior cache call this returns false and shows nothing.
        final boolean isReady = mVideoAd != null;
        if (isReady) {
            mVideoAd.withListener(mAdColonyAdListener).show();
        }
        return isReady;
	}

	@Override
	public boolean showIncentivisedVideoAd(final String placement) {
		mLastVideoAdPlacement = placement;
		mLastDisplayedVideoAdType = VideoKind.Incentivised;
		final boolean isReady = mIncentivisedVideoAd != null;
		if (isReady) {
			mIncentivisedVideoAd.withListener(mAdColonyAdListener).show();
		}
		return isReady;
	}

	@Override
	public void setListener(VideoAdListener listener) {
		mVideoAdListener = listener;
        // Rebuilt on every call to this setter; both show methods attach it to the ad they show.
        mAdColonyAdListener = new AdColonyAdListener() {
            @Override
            public void onAdColonyAdStarted(AdColonyAd ad) {
                if (L.isEnabled()) {
                    L.i("AdColony video ad started");
                }
            }
            @Override
            public void onAdColonyAdAttemptFinished(AdColonyAd videoAd) {
                if (L.isEnabled()) {
                    L.i("AdColony video ad finished");
                }

                // Routing uses the kind recorded by the latest show call; outcomes are checked as
                // shown, then skipped or canceled, else failed. Example: a non-incentivised ad the
                // user cancels leads to onVideoShowSkipped.
                if (mLastDisplayedVideoAdType == VideoKind.NonIncentivised) {
                    if (videoAd.shown()) {
                        mVideoAdListener.onVideoShowCompleted(AdColonyAdapter.this, mLastVideoAdPlacement);
                    } else if (videoAd.skipped() || videoAd.canceled()) {
                        mVideoAdListener.onVideoShowSkipped(AdColonyAdapter.this, mLastVideoAdPlacement);
                    } else {
                        mVideoAdListener.onVideoShowFailed(AdColonyAdapter.this, mLastVideoAdPlacement);
                    }
                } else {
                    if (videoAd.shown()) {
                        mIncentivisedVideoAdListener.onIncentivisedVideoShowCompleted(AdColonyAdapter.this, mLastVideoAdPlacement);
                    } else if (videoAd.skipped() || videoAd.canceled()) {
                        mIncentivisedVideoAdListener.onIncentivisedVideoShowSkipped(AdColonyAdapter.this, mLastVideoAdPlacement);
                    } else {
                        mIncentivisedVideoAdListener.onIncentivisedVideoShowFailed(AdColonyAdapter.this, mLastVideoAdPlacement);
                    }
                }
            }
        };

        // Each call of this setter hands another new availability listener to the SDK.
        AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
            @Override
            public void onAdColonyAdAvailabilityChange(final boolean availability,
                                                       final String adZoneId) {
                // Only a change to available is reported; a zone becoming unavailable triggers
                // nothing. The early return stops a zone that matches the plain video id from also
                // reaching the incentivised check.
                if(availability){
                    if(adZoneId.equals(mAdColonyVideoZoneId) && mVideoAdListener!=null) {
                        mVideoAdListener.onVideoCachingCompleted(AdColonyAdapter.this);
                        return;
                    }
                    if(adZoneId.equals(mAdColonyIncentivisedVideoZoneId) && mIncentivisedVideoAdListener!=null) {
                        mIncentivisedVideoAdListener.onIncentivisedVideoCachingCompleted(AdColonyAdapter.this);
                    }
                }
            }
        });
	}

	@Override
	public void setListener(IncentivisedVideoAdListener listener) {
		mIncentivisedVideoAdListener = listener;
	}

	@Override
	public boolean hasCachedVideoAd() {
		// Precondition: cacheVideoAd must have run, since mVideoAd is dereferenced without a null
		// check.
		return mVideoAd.isReady();
	}

	@Override
	public boolean hasCachedIncentivisedVideoAd() {
		// Precondition: cacheIncentivisedVideoAd must have run, since mIncentivisedVideoAd is
		// dereferenced without a null check.
		return mIncentivisedVideoAd.isReady();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) throws Exception {}

	@Override
	public void onDestroy() {}

	@Override
	public void onResume() {
		// Resume passes the stored activity to the SDK; pause below takes no argument.
		AdColony.resume(mActivity);
	}

	@Override
	public void onPause() {
		AdColony.pause();
	}

	@Override
	public void onStart() {}

	@Override
	public void onStop() {}

	@Override
	public void onSaveInstanceState(Bundle outState) {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards the result to the remote logger aspect; the adapter does nothing else with
		// activity results.
		AndroidRemoteLoggerAspect.aspectOf().adviceOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {}

    @Override
    public void onBackPressed() {
    }
}
