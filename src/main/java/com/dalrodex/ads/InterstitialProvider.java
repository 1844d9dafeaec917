package com.dalrodex.ads;

public interface InterstitialProvider extends BaseAdProvider {

    void showInterstitial(String placement);

    void cacheInterstitial();

    boolean hasCachedInterstitial();

    void setListener(InterstitialListener listener);

    int getInterstitialCacheFailCount();

    void setInterstitialCacheFailCount(int failCount);

    /**
     * Overlay interstitials cover a part of the screen (like a banner), non-overlay ones all of it.
     */
    boolean supportsOverlay();

    boolean supportsNonOverlay();
}
