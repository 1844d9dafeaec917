package com.dalrodex.ads;

import com.dalrodex.api.ads.IntersititialAdKind;

/**
 * What the app hears about an interstitial it asked for: onShown when it is on screen, then one
 * onEnded with how it ended.
 */
public interface InterstitialAdEventListener {

    enum State {
        Skipped, Clicked, Failure, Blocked
    }

    void onShown(IntersititialAdKind kind);

    void onEnded(State state, IntersititialAdKind kind);
}
