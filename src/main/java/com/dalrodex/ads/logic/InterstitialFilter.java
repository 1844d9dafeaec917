/*
 * Keeps an interstitial provider when it supports at least one display mode the caller enabled:
 * overlay, non-overlay, or either.
 */
package com.dalrodex.ads.logic;

import com.dalrodex.ads.InterstitialProvider;
import com.dalrodex.utils.CollectionUtils;

public class InterstitialFilter implements CollectionUtils.Predicate<InterstitialProvider> {
    private boolean supportOverlay = false;
    private boolean supportNonOverlay = false;

    /**
     * Note the argument order, non-overlay first. With both arguments false, accept rejects every
     * provider.
     */
    public InterstitialFilter(boolean supportNonOverlay, boolean supportOverlay) {
        this.supportOverlay = supportOverlay;
        this.supportNonOverlay = supportNonOverlay;
    }

    @Override
    public boolean accept(InterstitialProvider obj) {
        return (this.supportOverlay && obj.supportsOverlay()) ||
                (this.supportNonOverlay && obj.supportsNonOverlay());
    }
}
