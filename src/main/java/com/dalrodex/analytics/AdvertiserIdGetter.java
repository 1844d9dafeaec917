package com.dalrodex.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id reported as the advertiser id. Without Play services' advertising id it is an id of this
 * install: made once and kept in the app's preferences until its data is cleared.
 */
public class AdvertiserIdGetter {

    private static final String PREFS_NAME = "dalrodex_advertiser";
    private static final String KEY_ADVERTISER_ID = "advertiser_id";

    public static synchronized String getAdvertiserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String advertiserId = prefs.getString(KEY_ADVERTISER_ID, null);
        if (advertiserId == null) {
            advertiserId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ADVERTISER_ID, advertiserId).commit();
        }
        return advertiserId;
    }
}
