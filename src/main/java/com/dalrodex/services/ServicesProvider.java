package com.dalrodex.services;

import com.dalrodex.services.location.LocationServices;

/**
 * The SDK's device services, one of each for the app.
 */
public class ServicesProvider {

    public static final ServicesProvider instance = new ServicesProvider();

    private final LocationServices mLocationServices = new LocationServices();

    private ServicesProvider() {
    }

    public LocationServices getLocationServices() {
        return mLocationServices;
    }
}
