/*
 * Callbacks an interstitial provider makes as it caches an ad, shows it, hides it or fails to
 * display it; show-side events carry the interstitial kind and, except hiding, the placement.
 */
package com.dalrodex.ads;

import com.dalrodex.api.ads.IntersititialAdKind;

public interface InterstitialListener {

    void onInterstitialCachingComplete(InterstitialProvider sender);

    void onInterstitialCachingFailed(InterstitialProvider sender, CacheFailureReason reason);

    void onInterstitialShown(InterstitialProvider sender, String placement, IntersititialAdKind kind);

    /**
     * Only this event reports whether the ad was clicked before it closed.
     */
    void onInterstitialHidden(InterstitialProvider sender, IntersititialAdKind kind, boolean wasClicked);

    void onInterstitialClicked(InterstitialProvider sender, String placement, IntersititialAdKind kind);

    void onInterstitialDisplayFailed(InterstitialProvider sender, String placement, IntersititialAdKind kind);
}
