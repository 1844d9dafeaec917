/*
 * Adapts a MillennialMedia MMInterstitial to the interstitial provider contract for non-overlay
 * ads. The constructor initializes the SDK, sets its log level and binds the interstitial to the
 * given ad placement id. setListener must run before any fetch. It stores the listener and
 * installs a RequestListener that keeps the hasCached flag up to date and turns SDK request and
 * overlay events into listener calls. cacheInterstitial and showInterstitial post the SDK fetch
 * and display to the UI thread, and an exception from display is reported as a display failure.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMLog;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.InterstitialListener;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.utils.L;

public class MillennialMediaInterstitialAdapter extends AbstractInterstitialProvider {
	private MMInterstitial mInterstitial;
	private Activity mActivity;
	/**
	 * Set true on a completed request or on failure code 17, false on any other failure and when
	 * an overlay launches. hasCachedInterstitial returns it without asking the SDK.
	 */
	private boolean hasCached;
	private String mLastInterstitialPlacement;
	/**
	 * Set to NonOverlay in the constructor and never changed, so every callback reports
	 * NonOverlay.
	 */
	private IntersititialAdKind mLastRequestedInterstitialType;
	private static final String mId = "MillennialMedia";
	
	public MillennialMediaInterstitialAdapter(Activity activity, String appId) {
		hasCached = false;
		mLastRequestedInterstitialType = IntersititialAdKind.NonOverlay;
		mActivity = activity;
        MMSDK.initialize(mActivity);
		if (L.isEnabled()) {
			MMLog.setLogLevel(3);
		} else {
			MMLog.setLogLevel(2);
		}
        mInterstitial = new MMInterstitial(mActivity);
        // The appId argument is used as the interstitial's ad placement id.
        mInterstitial.setApid(appId);
	}

	@Override
	public String getId() {
		return mId;
	}

    @Override
    public void showInterstitial(String placement) {
		// Stored before posting so that the display-failure path and the overlay-launched callback
		// both report this placement.
		mLastInterstitialPlacement = placement;

		// Display runs on the UI thread, so this method returns before the ad appears or fails.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mInterstitial.display(true);
				} catch (MMException e) {
					if (L.isEnabled()) {
						L.e(e, "%s - Failed to display interstitial", "Ads_Management");
					}
					
					// hasCached is left unchanged here, so a failed display does not clear the
					// cached state.
					mListener.onInterstitialDisplayFailed(MillennialMediaInterstitialAdapter.this, mLastInterstitialPlacement, mLastRequestedInterstitialType);
				}
			}});
    }

	@Override
	public void cacheInterstitial() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The result arrives through requestCompleted or requestFailed of the
				// RequestListener installed by setListener.
				mInterstitial.fetch();
			}});
	}

    @Override
	public boolean hasCachedInterstitial() {
		return hasCached;
	}

	@Override
	public void setListener(final InterstitialListener listener) {
		mListener = listener;
		// Replaces any earlier RequestListener. Its callbacks use the captured listener parameter,
		// while the display-failure path uses mListener; both are set here to the same object.
		mInterstitial.setListener(new RequestListener() {
			@Override
			public void requestFailed(MMAd ad, MMException ex) {
				if (L.isEnabled()) {
					L.e(ex, "MillennialMedia interstitial request failed");
				}
				
				// Code 17 means an ad is already loaded, so it still counts as cached
	        	hasCached = ex.getCode() == 17;
	        	// The failure is still reported for code 17, for example hasCached true with
	        	// reason ALREADY_CACHED.
	        	listener.onInterstitialCachingFailed(MillennialMediaInterstitialAdapter.this, translateErrorCode(ex.getCode()));
			}

			@Override
			public void requestCompleted(MMAd ad) {
                if (L.isEnabled()) {
                    L.d("%s - MillennialMedia interstitial request completed", "Ads_Management");
                }
                // Set before notifying, so a listener that calls hasCachedInterstitial during the
                // callback sees true.
                hasCached = true;
	        	listener.onInterstitialCachingComplete(MillennialMediaInterstitialAdapter.this);
			}
			
			@Override
			public void MMAdOverlayLaunched(MMAd ad) {
                if (L.isEnabled()) {
                    L.d("%s - MillennialMedia overlay launched", "Ads_Management");
                }
	        	// Cleared once the overlay launches, so hasCachedInterstitial returns false until
	        	// the next completed request.
	        	hasCached = false;
	        	listener.onInterstitialShown(MillennialMediaInterstitialAdapter.this, mLastInterstitialPlacement, mLastRequestedInterstitialType);
			}
			
			@Override
			public void MMAdOverlayClosed(MMAd ad) {
                if (L.isEnabled()) {
                    L.d("%s - MillennialMedia overlay closed", "Ads_Management");
                }
	        	// The click flag is always false, because onSingleTap does not report clicks.
	        	listener.onInterstitialHidden(MillennialMediaInterstitialAdapter.this, mLastRequestedInterstitialType, false);
			}

            @Override
            public void onSingleTap(MMAd ad) {
            }

            @Override
            public void MMAdRequestIsCaching(MMAd ad) {
            }

            // Maps MillennialMedia error codes to cache failure reasons
            private CacheFailureReason translateErrorCode(int code)
            {
                int translatedError = CacheFailureReason.UNKNOWN;

                // Maps 17 to ALREADY_CACHED, 11 to NO_CONNECTION, and 14, 20 and 22 to NO_FILL; any
                // other code maps to UNKNOWN.
                switch  (code) {
	                case 17:
	                	translatedError = CacheFailureReason.ALREADY_CACHED;
	                	break;
	                case 11:
	                	translatedError = CacheFailureReason.NO_CONNECTION;
	                	break;
	                case 14:
	                case 20:
	                case 22:
	                	translatedError = CacheFailureReason.NO_FILL;
	                	break;
                }
                
                return new CacheFailureReason(translatedError);
            }

		});
	}

	@Override
	public boolean supportsOverlay() {
		return false;
	}

	@Override
	public boolean supportsNonOverlay() {
		return true;
	}
}
