/* Stand-in for the AdColony SDK's AdColonyV4VCAd: a rewarded ("video for virtual currency") ad of one zone (see AdColonyAd). */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }
}
