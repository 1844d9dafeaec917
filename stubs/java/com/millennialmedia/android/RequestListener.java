/* Stand-in for the Millennial Media SDK's RequestListener: told of each ad request and overlay event. */
package com.millennialmedia.android;

public interface RequestListener {
    void requestFailed(MMAd ad, MMException exception);

    void requestCompleted(MMAd ad);

    void MMAdOverlayLaunched(MMAd ad);

    void MMAdOverlayClosed(MMAd ad);

    void onSingleTap(MMAd ad);

    void MMAdRequestIsCaching(MMAd ad);
}
