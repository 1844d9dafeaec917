/* Stand-in for the StartApp SDK's AdPreferences: targeting preferences (the user's position) for an ad load. */
package com.startapp.android.publish.model;

public class AdPreferences {
    private double mLatitude;
    private double mLongitude;

    public AdPreferences setLatitude(double latitude) {
        mLatitude = latitude;
        return this;
    }

    public AdPreferences setLongitude(double longitude) {
        mLongitude = longitude;
        return this;
    }
}
