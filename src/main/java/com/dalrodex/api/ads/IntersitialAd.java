/*
 * Singleton that relays interstitial shown and ended events to one listener supplied by the app.
 * It forwards display requests to ExternalAdsMethods, always using the Both kind.
 */
package com.dalrodex.api.ads;

import com.dalrodex.ads.ExternalAdsMethods;
import com.dalrodex.ads.InterstitialAdEventListener;

public class IntersitialAd implements InterstitialAdEventListener {
    /**
     * The listener is static and shared by the whole process. setAdListener replaces it, and
     * setting null stops event delivery.
     */
    private static InterstitialAdEventListener mListener;
    private static IntersitialAd sInstance = new IntersitialAd();
    private static final String TAG = IntersitialAd.class.getSimpleName();

    public static IntersitialAd getInstance() {
        return sInstance;
    }

    private IntersitialAd() {
    }

    public void setAdListener(InterstitialAdEventListener listener) {
        mListener = listener;
    }

    @Override // com.dalrodex.ads.InterstitialAdEventListener
    public void onShown(IntersititialAdKind type) {
        // Events that arrive while no listener is set are dropped, not queued.
        if (mListener != null) {
            mListener.onShown(type);
        }
    }

    @Override // com.dalrodex.ads.InterstitialAdEventListener
    public void onEnded(InterstitialAdEventListener.State state, IntersititialAdKind type) {
        if (mListener != null) {
            mListener.onEnded(state, type);
        }
    }

    public void displayInterstitialAd(IntersititialAdKind type, String placement) {
        // This overload always throws; callers must use the placement-only overload below.
        throw new RuntimeException("You've called deprecated method: 'InterstitialAd.getInstance().displayInterstitialAd(IntersititialAdKind kind, String placement)'. Please, use this method: 'InterstitialAd.getInstance().displayInterstitialAd(String placement)'");
    }

    public void displayInterstitialAd(String placement) {
        // The kind is sent as the ordinal of Both, so reordering IntersititialAdKind changes the
        // number the receiver gets.
        ExternalAdsMethods.displayInterstitialAd(IntersititialAdKind.Both.ordinal(), placement);
    }
}
