/* Stand-in for the Millennial Media SDK's MMInterstitial: fetch() loads an ad at once and tells the listener;
   display() launches the overlay and closes it at once, or throws when no ad was fetched. */
package com.millennialmedia.android;

import android.content.Context;

public class MMInterstitial implements MMAd {
    private RequestListener mListener;
    private boolean mFetched;

    public MMInterstitial(Context context) {
    }

    /** The stand-in serves the same ads to every ad unit id. */
    public void setApid(String apid) {
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    public void fetch() {
        mFetched = true;
        if (mListener != null) {
            mListener.requestCompleted(this);
        }
    }

    public void display(boolean animated) throws MMException {
        if (!mFetched) {
            throw new MMException(MMException.DISPLAY_AD_NOT_READY);
        }
        mFetched = false;
        if (mListener != null) {
            mListener.MMAdOverlayLaunched(this);
            mListener.MMAdOverlayClosed(this);
        }
    }
}
