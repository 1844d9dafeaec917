package com.dalrodex.services.location;

/**
 * Where the user is: ISO country code (e.g. "FR"), continent code (AF, AN, AS, EU, NA, OC, SA) and
 * coordinates.
 */
public class Location {

    private final String mCountryCode;
    private final String mContinentCode;
    private final double mLatitude;
    private final double mLongitude;

    public Location(String countryCode, String continentCode, double latitude, double longitude) {
        mCountryCode = countryCode;
        mContinentCode = continentCode;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getmCountryCode() {
        return mCountryCode;
    }

    public String getmContinentCode() {
        return mContinentCode;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }
}
