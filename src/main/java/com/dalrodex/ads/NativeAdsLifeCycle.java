package com.dalrodex.ads;

import android.app.Activity;

import com.dalrodex.api.ads.IntersitialAd;
import com.dalrodex.api.ads.VideoAd;

/**
 * Native ads life cycle implemntation.
 * Registers the ad event listeners on the AdsManager and hands it to ExternalAdsMethods.
 */
public class NativeAdsLifeCycle extends AdsLifeCycle {

    public NativeAdsLifeCycle(Activity activity) {
        super(activity);
    }

    @Override
    protected void onAdsManagerReady(AdManager adsManager) {
        // Listeners are attached before the manager is handed to ExternalAdsMethods, so no ad
        // requested through that class reaches a manager without them.
        adsManager.setInterstitialAdEventListener(IntersitialAd.getInstance());
        adsManager.setVideoAdEventListener(VideoAd.getInstance());
        ExternalAdsMethods.setAdManager(adsManager);
    }
}
