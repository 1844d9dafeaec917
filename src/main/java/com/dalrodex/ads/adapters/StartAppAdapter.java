/*
 * Adapts a StartApp StartAppAd to the interstitial provider contract for non-overlay ads, and
 * forwards resume, pause and back-press events to it. The constructor initializes the SDK with the
 * developer and application ids, along with a flag taken from stored ad preferences, and then
 * creates the ad object. cacheInterstitial and showInterstitial both post work to the UI thread,
 * build SDK listeners there, and turn the resulting events into calls on mListener, which must be
 * set before either method runs. Readiness comes from the SDK's isReady rather than from a local
 * flag.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrodex.ads.AdLogic;
import com.dalrodex.ads.AdsPreferencesStorage;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.L;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;

/**
 * Interstitial provider based on the core StartApp SDK
 */
public class StartAppAdapter extends AbstractInterstitialProvider implements ActivityLifeCycle {
	/**
	 * Serves both as the provider id returned by getId and as the log tag.
	 */
	private static final String TAG = "StartApp";
	private StartAppAd mInterstitial;
	private Activity mActivity;
	/**
	 * Never changed after the constructor, so every event reports NonOverlay.
	 */
	private IntersititialAdKind mLastRequestedInterstitialType;
	
	public StartAppAdapter(Activity activity, String developerId, String applicationId) {
		mLastRequestedInterstitialType = IntersititialAdKind.NonOverlay;
		mActivity = activity;
		
		// The last argument is true when AdsPreferencesStorage reports that ads are not disabled.
		StartAppSDK.init(activity, developerId, applicationId, !AdsPreferencesStorage.getInstance().isAdsDisabled());
		// This single ad object is used for loading, readiness, showing and the forwarded
		// lifecycle events.
		mInterstitial = new StartAppAd(activity);
	}

	@Override
	public String getId() {
		return TAG;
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


					// Load ad, with listener
	        		AdEventListener listener = new AdEventListener()
	        		{
						@Override
						public void onReceiveAd(Ad ad) {
							mListener.onInterstitialCachingComplete(StartAppAdapter.this);
						}

						@Override
						public void onFailedToReceiveAd(Ad ad) {
							// Every StartApp load failure is reported with reason UNKNOWN.
							mListener.onInterstitialCachingFailed(StartAppAdapter.this, new CacheFailureReason(CacheFailureReason.UNKNOWN));
						}
	        		};
	        		
	        		AdPreferences preferences = null;
	        		
					// When AdLogic.lastLocation is set, its latitude and longitude are sent with
					// the request. Otherwise preferences stays null and the plain loadAd overload
					// is used.
					if (AdLogic.lastLocation != null)
					{
                        if (L.isEnabled()) {
                            L.d("%s - StartApp with location!", TAG);
                        }
	        			preferences = new AdPreferences().setLatitude(AdLogic.lastLocation.getmLatitude())
			        			.setLongitude(AdLogic.lastLocation.getmLongitude());
					}
	        		
					if (preferences != null)
					{
		        		mInterstitial.loadAd(preferences, listener);
					} else
					{
						mInterstitial.loadAd(listener);
					}
			}});
	}


	@Override
	public boolean hasCachedInterstitial() {
		// Taken directly from the SDK, so it reflects loads started by cacheInterstitial only once
		// the SDK reports them ready.
		return mInterstitial.isReady();
	}

	@Override
	public void showInterstitial(final String placement) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// showAd returns whether the ad was shown; false is reported below as a display
				// failure.
				boolean bShown = mInterstitial.showAd(new AdDisplayListener() {

					@Override
					public void adHidden(Ad ad) {
						// adHidden and adNotDisplayed both report hidden with the flag false, so a
						// listener cannot tell a closed ad from one that never appeared.
						mListener.onInterstitialHidden(StartAppAdapter.this, mLastRequestedInterstitialType, false);
					}

					@Override
					public void adDisplayed(Ad ad) {
						mListener.onInterstitialShown(StartAppAdapter.this, placement, mLastRequestedInterstitialType);
					}

					@Override
					public void adClicked(Ad ad) {
						// Uses the placement captured from the method argument, because the
						// adapter stores no placement field.
						mListener.onInterstitialClicked(StartAppAdapter.this, placement, mLastRequestedInterstitialType);
					}

					@Override
					public void adNotDisplayed(Ad ad) {
						mListener.onInterstitialHidden(StartAppAdapter.this, mLastRequestedInterstitialType, false);
					}
					
				});
				
				if (!bShown) 
				{
					mListener.onInterstitialDisplayFailed(StartAppAdapter.this, placement, mLastRequestedInterstitialType);
				}
			}});

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) throws Exception {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Goes only to AndroidRemoteLoggerAspect; nothing is passed to StartApp.
		AndroidRemoteLoggerAspect.aspectOf().adviceOnActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onResume() {
		mInterstitial.onResume();
	}

	@Override
	public void onPause() {
		mInterstitial.onPause();
	}

	@Override
	public void onBackPressed() {
		mInterstitial.onBackPressed();
	}
}
