/* Stand-in for the AdColony SDK's AdColonyVideoAd: a video ad of one zone (see AdColonyAd). */
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
    public AdColonyVideoAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }
}
