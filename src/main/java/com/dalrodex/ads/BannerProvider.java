/*
 * Banner network adapter: caches, shows and hides a banner, and holds a settable count of failed
 * caching attempts.
 */
package com.dalrodex.ads;

public interface BannerProvider extends BaseAdProvider {

    void showBanner(String placement);

    void hideBanner();

    void cacheBanner();

    boolean hasCachedBanner();

    void setListener(BannerAdListener listener);

    int getBannerCacheFailCount();

    void setBannerCacheFailCount(int failCount);

    String getLastBannerPlacement();
}
