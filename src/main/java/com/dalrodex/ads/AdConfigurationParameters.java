package com.dalrodex.ads;

/**
 * Key of an ads configuration entry. location is a country code (e.g. "FR"), a continent code
 * (e.g. "EU") or "*"; os is "ANDROID"; mediaType is VIDEO, INCENTIVISED_VIDEO, INTERSTITIAL or
 * BANNER.
 */
public class AdConfigurationParameters {

    private final String mLocation;
    private final String mOs;
    private final String mMediaType;

    public AdConfigurationParameters(String location, String os, String mediaType) {
        mLocation = location;
        mOs = os;
        mMediaType = mediaType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdConfigurationParameters)) {
            return false;
        }
        AdConfigurationParameters other = (AdConfigurationParameters) o;
        // The location is null while the user's location is unknown.
        return (mLocation == null ? other.mLocation == null : mLocation.equals(other.mLocation))
                && mOs.equals(other.mOs) && mMediaType.equals(other.mMediaType);
    }

    @Override
    public int hashCode() {
        return ((mLocation == null ? 0 : mLocation.hashCode()) * 31 + mOs.hashCode()) * 31 + mMediaType.hashCode();
    }
}
