package com.dalrodex.gcm.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the services registered at start-up to the Android components (GcmIntentService, the
 * notification tap) that the system creates on its own.
 */
public final class ServiceProvider {

    private static final Map<Class<?>, Object> sServices = new HashMap<Class<?>, Object>();

    private ServiceProvider() {
    }

    public static synchronized <T> void register(Class<T> type, T service) {
        sServices.put(type, service);
    }

    public static synchronized <T> T getInstance(Class<T> type) {
        return type.cast(sServices.get(type));
    }
}
