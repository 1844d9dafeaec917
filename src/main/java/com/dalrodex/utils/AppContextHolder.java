package com.dalrodex.utils;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own. Null until the SDK starts
 * (DalrodexStartup.onPreCreate sets it).
 */
public class AppContextHolder {
    private static volatile Context sApplicationContext;

    public static void setApplicationContext(Context context) {
        sApplicationContext = context != null ? context.getApplicationContext() : null;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
