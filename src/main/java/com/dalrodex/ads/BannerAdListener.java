/*
 * Callbacks a banner provider makes as its banner loads, fails to load or is clicked.
 */
package com.dalrodex.ads;

public interface BannerAdListener {

    void onBannerAdCachingComplete(BannerProvider sender);

    void onBannerAdCachingFailed(BannerProvider sender, CacheFailureReason reason);

    void onBannerAdClicked(BannerProvider sender, String placement);
}
