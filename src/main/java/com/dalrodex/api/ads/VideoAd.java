/*
 * Singleton that relays video ad end events to one listener set by the app and forwards display
 * requests to ExternalAdsMethods.
 */
package com.dalrodex.api.ads;

import com.dalrodex.ads.ExternalAdsMethods;
import com.dalrodex.ads.VideoAdEventListener;

public class VideoAd implements VideoAdEventListener {
    private static VideoAdEventListener mListener;
    private static VideoAd sInstance = new VideoAd();
    private static final String TAG = VideoAd.class.getSimpleName();

    public static VideoAd getInstance() {
        return sInstance;
    }

    private VideoAd() {
    }

    public void setAdListener(VideoAdEventListener listener) {
        mListener = listener;
    }

    @Override // com.dalrodex.ads.VideoAdEventListener
    public void onEnded(VideoAdEventListener.State state, VideoKind type) {
        // If no listener is set, the event is dropped.
        if (mListener != null) {
            mListener.onEnded(state, type);
        }
    }

    public static void displayVideoAd(VideoKind type, String placement) {
        // The kind is passed as its ordinal. For example, the first-declared VideoKind constant
        // becomes 0, so reordering the enum changes what is sent.
        ExternalAdsMethods.displayVideoAd(type.ordinal(), placement);
    }
}
