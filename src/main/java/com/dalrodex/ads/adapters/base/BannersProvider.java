package com.dalrodex.ads.adapters.base;

/**
 * A banner network shown as a view. Its listener hears each ad received, failed or clicked.
 */
public interface BannersProvider {

    enum AdType {
        Unknown
    }

    interface Listener {

        void onAdReceived(BannersProvider provider, AdType adType);

        void onAdReceiveFailed(BannersProvider provider);

        void onAdClicked(BannersProvider provider);
    }
}
