/*
 * Shows AdMob banners in a container view through the AndroidViewBannersProvider base class, which
 * this adapter supplies with its AdView, a readiness flag and request hooks. The constructor
 * builds a standard-size banner view, hidden and with zero margins and padding, and adds it to the
 * container if the container still exists. It then starts the first load and attaches the AdView
 * listener. Load results set mReady and go to two listeners: the base-class listener when present,
 * and the BannerAdListener, which the callbacks call unchecked and so must be set before a load
 * finishes. Activity resume, pause and destroy are passed on to the AdView.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalrodex.ads.BannerAdListener;
import com.dalrodex.ads.BannerProvider;
import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.adapters.base.AndroidViewBannersProvider;
import com.dalrodex.ads.adapters.base.BannersProvider;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.L;

public class AdMobBannerAdapter extends AndroidViewBannersProvider<AdView> implements
        BannerProvider, ActivityLifeCycle {

        private BannerAdListener mBannerListener;

        private int mFailCount=0;

        private String mAdUnitId;
        private AdView mAdView;
		private boolean mReady;
        private AdRequest mAdRequest;
        private String mLastBannerPlacement;

        public AdMobBannerAdapter(Activity activity,
                ViewGroup adContainer, String adUnitID,String testDeviceId) {
            super(activity, adContainer, "AdMob");
			this.mAdUnitId = adUnitID;
            this.mAdView = new AdView(activity);
            this.mAdView.setAdSize(AdSize.BANNER);
            this.mAdView.setAdUnitId(adUnitID);
            // Hidden when created; loading alone does not make it visible, and showBanner hands
            // display to the base class.
            getAdView().setVisibility(View.GONE);
            
            final RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adViewParams.bottomMargin=0;
            adViewParams.topMargin=0;
            adViewParams.leftMargin=0;
            adViewParams.rightMargin=0;
            mAdView.setLayoutParams(adViewParams);
            mAdView.setPadding(0, 0, 0, 0);
    		
            // The container is read through a reference whose get() can return null; in that case
            // the view is not attached, but loading still goes ahead.
            ViewGroup adContainerView = this.viewContainerRef.get();
            
            if (adContainerView != null) {
    	        adContainerView.addView(this.mAdView);
    		}
            
            // Built once and reused by every later sendAdRequest; it marks both the given test
            // device and the emulator as test devices.
            this.mAdRequest = new AdRequest.Builder()
                    .addTestDevice(testDeviceId)
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();
    		this.mAdView.loadAd(this.mAdRequest);
            
            setListener();
        }

        private void setListener() {

            // Set an AdListener for the AdView.
            this.mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (L.isEnabled()) {
                        L.e("%s AdMob failed to load banner - Reason: %d", "Ads_Management", errorCode);
                    }
                    // Failure clears readiness, so hasCachedBanner returns false until a later
                    // load succeeds.
                    mReady = false;
                    BannersProvider.Listener listener = getListener();
                    if (listener != null) {
                        listener.onAdReceiveFailed(AdMobBannerAdapter.this);
                    }
                    // The numeric AdMob error code is mapped to a CacheFailureReason before it is
                    // reported.
                    CacheFailureReason reason = AdMobErrorTranslator.translateErrorCode(errorCode);
                    mBannerListener.onBannerAdCachingFailed(AdMobBannerAdapter.this,reason);
                }

                @Override
                public void onAdLoaded() {
                    if (L.isEnabled()) {
                        L.d("AdMob ad received: %dx%d ad real received dimensions:: %dx%d", mAdView.getAdSize().getWidth(), mAdView.getAdSize().getHeight(), mAdView.getAdSize().getWidthInPixels(mAdView.getContext()), mAdView.getAdSize().getHeightInPixels(mAdView.getContext()));
                    }
                    mReady = true;
                    BannersProvider.Listener listener = getListener();
                    if (listener != null) {
                        listener.onAdReceived(AdMobBannerAdapter.this, BannersProvider.AdType.Unknown);
                    }
                    mBannerListener.onBannerAdCachingComplete(AdMobBannerAdapter.this);
                }

                @Override
                public void onAdOpened() {
                    // Opening the ad counts as a click; closing it and leaving the app report
                    // nothing.
                    onClickedAd();
                }

                @Override
                public void onAdClosed() {
                    /* ignore */
                }

                @Override
                public void onAdLeftApplication() {
                    /* ignore */
                }

                private void onClickedAd() {
                    if (L.isEnabled()) {
                        L.d("%s - AdMob ad clicked", "Ads_Management");
                    }
                    final BannersProvider.Listener listener = getListener();
                    if (listener != null) {
                        listener.onAdClicked(AdMobBannerAdapter.this);
                    }
                    // Reports the placement from the latest showBanner call, or null if no banner
                    // was shown yet.
                    mBannerListener.onBannerAdClicked(AdMobBannerAdapter.this,mLastBannerPlacement);
                }
            });
        }

        @Override
        protected void destroyAdView(final AdView adView) {
            adView.destroy();
        }

        @Override
        protected AdView getAdView() {
            return this.mAdView;
        }

        @Override
        protected boolean isReady() {
            return mReady;
        }

        @Override
        protected void sendAdRequest() {
            // cacheBanner reaches here; the reload reuses the request built in the constructor, so
            // the test-device settings stay the same, and it runs through inMainLooper.
            inMainLooper(new Runnable() {
                @Override
                public void run() {
                    mAdView.loadAd(mAdRequest);
                }
            });
        }
        
        @Override
        protected void abortAdRequest() {
        }

        @Override
        protected String getUnitId() {
            return mAdUnitId;
        }

		@Override
		public void showBanner(String placement) {
            if (L.isEnabled()) {
                L.d("%s - Showing banner", "Ads_Management");
            }
            // The placement is recorded before the base show() so that click reports made after
            // display carry it.
            this.mLastBannerPlacement=placement;
			super.show();
		}

		@Override
		public void hideBanner() {
			super.hide();
		}

		@Override
		public void cacheBanner() {
            sendAdRequest();
		}

		@Override
		public boolean hasCachedBanner() {
			return isReady();
		}

		@Override
		public void setListener(BannerAdListener listener) {
			// Null is rejected because the AdListener callbacks call mBannerListener without a
			// check.
			if(listener==null){
				throw new IllegalArgumentException("listener cannot be null!");
			}
			this.mBannerListener=listener;
		}

		@Override
		public String getId() {
			return "AdMob";
		}

		@Override
		public int getBannerCacheFailCount() {
			return this.mFailCount;
		}

		@Override
		public void setBannerCacheFailCount(int failcount) {
			this.mFailCount=failcount;	
		}

    /**
     * Returns the last banner placement shown.
     *
     * @return the last banner placement shown.
     */
    @Override
    public String getLastBannerPlacement() {
        return mLastBannerPlacement;
    }

    @Override
        public void onCreate(Bundle savedInstanceState) throws Exception {
            // ignore
        }

        @Override
        public void onDestroy() {
            // Destroys the banner view with the activity; resume and pause below are forwarded the
            // same way.
            if (this.mAdView != null) {
                this.mAdView.destroy();
            }
        }

        @Override
        public void onResume() {
            if (this.mAdView != null) {
                this.mAdView.resume();
            }
        }

        @Override
        public void onPause() {
            if (this.mAdView != null) {
                this.mAdView.pause();
            }
        }

        @Override
        public void onStart() {
            // ignore
        }

        @Override
        public void onStop() {
            // ignore
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // ignore
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            AndroidRemoteLoggerAspect.aspectOf().adviceOnActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onNewIntent(Intent intent) {
            // ignore
        }

        @Override
        public void onBackPressed() {
        }
}
