package com.dalrodex.gcm.services;

/**
 * The device identifiers sent with the GCM registration.
 */
public interface IClientDataProvider {

    String getIMSI();

    String getAndroidID();

    String getDeviceUDID();

    String getAdvertisingID();
}
