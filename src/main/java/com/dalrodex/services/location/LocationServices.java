/*
 * Keeps a connected flag that onStart sets and onStop clears, and reports each change to an
 * optional LocationServicesListener; retrieveLocation does not consult that flag. A lookup runs on
 * its own worker thread. It takes the most recent fix across the enabled providers, resolves a
 * country and maps it to a continent through a table built once at class load. The result is then
 * posted to the main thread. Saving and loading use a private preferences file, with coordinates
 * stored as raw double bits.
 */
package com.dalrodex.services.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The user's location from the device: the newest last known fix of Android's location providers,
 * the country from Android's Geocoder (else the mobile network's country), the continent from the
 * country. Needs ACCESS_COARSE_LOCATION between onStart and onStop. The last location found can be
 * kept in the app's preferences for the runs where none is known.
 */
public class LocationServices {

    private static final String TAG = "Ads_Management";
    private static final String PREFERENCES = "dalrodex_location";
    private static final String COUNTRY_CODE = "country_code";
    private static final String CONTINENT_CODE = "continent_code";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    // Continent codes and the ISO 3166 countries on each.
    private static final String[][] CONTINENTS = {
            {"AF", "DZ AO BJ BW BF BI CM CV CF TD KM CG CD CI DJ EG GQ ER ET GA GM GH GN GW KE LS LR LY MG MW ML MR MU YT"
                    + " MA MZ NA NE NG RE RW SH ST SN SC SL SO ZA SS SD SZ TZ TG TN UG EH ZM ZW"},
            {"AN", "AQ BV GS HM TF"},
            {"AS", "AF AM AZ BH BD BT IO BN KH CN CX CC CY GE HK IN ID IR IQ IL JP JO KZ KP KR KW KG LA LB MO MY MV MN MM"
                    + " NP OM PK PS PH QA SA SG LK SY TW TJ TH TL TR TM AE UZ VN YE"},
            {"EU", "AX AL AD AT BY BE BA BG HR CZ DK EE FO FI FR DE GI GR GG VA HU IS IE IM IT JE XK LV LI LT LU MT MD MC"
                    + " ME NL MK NO PL PT RO RU SM RS SK SI ES SJ SE CH UA GB"},
            {"NA", "AI AG AW BS BB BZ BM BQ VG CA KY CR CU CW DM DO SV GL GD GP GT HT HN JM MQ MX MS NI PA PR BL KN LC MF"
                    + " PM VC SX TT TC US VI UM"},
            {"OC", "AS AU CK FJ PF GU KI MH FM NR NC NZ NU NF MP PW PG PN WS SB TK TO TV VU WF"},
            {"SA", "AR BO BR CL CO EC FK GF GY PY PE SR UY VE"},
    };
    /**
     * Country code to continent code, filled by the static block. A country missing from the table
     * gets a null continent in findLocation.
     */
    private static final Map<String, String> CONTINENT_OF_COUNTRY = new HashMap<String, String>();

    static {
        for (String[] continent : CONTINENTS) {
            // Each row's country string is split on single spaces, and each code becomes its own
            // key. A code listed under two continents would keep the later row.
            for (String country : continent[1].split(" ")) {
                CONTINENT_OF_COUNTRY.put(country, continent[0]);
            }
        }
    }

    /**
     * Bound to the main looper when the instance is created, so results reach the main thread from
     * whichever thread retrieveLocation was called on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private LocationServicesListener mListener;
    /**
     * True only after an onStart that found both a context and a location service. Repeated onStop
     * calls therefore report a disconnect only once.
     */
    private boolean mConnected;

    public void setListener(LocationServicesListener listener) {
        mListener = listener;
    }

    public void onStart() {
        Context context = AppContextHolder.getApplicationContext();
        // With no application context (SDK not started) or no location service, the listener hears
        // of the failure and the connected flag is left unchanged.
        if (context == null || context.getSystemService(Context.LOCATION_SERVICE) == null) {
            if (mListener != null) {
                mListener.onLocationConnectionFailed();
            }
            return;
        }
        mConnected = true;
        if (mListener != null) {
            mListener.onLocationConnected();
        }
    }

    public void onStop() {
        if (mConnected) {
            mConnected = false;
            if (mListener != null) {
                mListener.onLocationDisconnected();
            }
        }
    }

    /**
     * Looks the location up off the main thread (geocoding may go to the network) and hands it to
     * the listener on the main thread: null when the device has no fix or no country for it.
     */
    public void retrieveLocation(final LocationListener listener) {
        // Read on the calling thread, before the worker starts, and captured for it.
        final Context context = AppContextHolder.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because Geocoder may block on the network.
                final Location location = findLocation(context);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // May deliver null; the listener must handle an unknown location.
                        listener.onLocationAvailable(location);
                    }
                });
            }
        }, "dalrodex-location").start();
    }

    private static Location findLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location newest = null;
        // getProviders(true) lists only enabled providers. A later fix replaces the kept one only
        // when its time is strictly greater: with fixes at times 1000 and 2000, the 2000 one wins;
        // on equal times the first one stays.
        for (String provider : locationManager.getProviders(true)) {
            android.location.Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        if (newest == null) {
            if (L.isEnabled()) {
                L.d("%s - No last known location", TAG);
            }
            return null;
        }

        String countryCode = null;
        if (Geocoder.isPresent()) {
            try {
                // Asks for at most one address and uses only the first one's country code.
                List<Address> addresses = new Geocoder(context, Locale.US).getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    countryCode = addresses.get(0).getCountryCode();
                }
            } catch (IOException e) {
                // An I/O failure is logged and the network country fallback below is tried.
                L.w("%s - Geocoding failed: %s", TAG, e);
            }
        }
        if (countryCode == null) {
            // Without a geocoding service (or its answer), the mobile network's country.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkCountryIso = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
            // An empty network country counts as unknown. Example: a fix with no geocoder answer
            // on a network reporting "fr" continues with "fr".
            countryCode = TextUtils.isEmpty(networkCountryIso) ? null : networkCountryIso;
        }
        if (countryCode == null) {
            if (L.isEnabled()) {
                L.d("%s - No country for %f,%f", TAG, newest.getLatitude(), newest.getLongitude());
            }
            return null;
        }
        // Upper-cased to match the table keys, e.g. "fr" becomes "FR", which maps to "EU".
        countryCode = countryCode.toUpperCase(Locale.US);
        return new Location(countryCode, CONTINENT_OF_COUNTRY.get(countryCode), newest.getLatitude(), newest.getLongitude());
    }

    public void saveLocationToPersistentStorage(Location location) {
        // SharedPreferences has no double setter, so each coordinate is stored as its long bit
        // pattern and restored exactly on load; apply writes in the background.
        getPreferences().edit()
                .putString(COUNTRY_CODE, location.getmCountryCode())
                .putString(CONTINENT_CODE, location.getmContinentCode())
                .putLong(LATITUDE, Double.doubleToLongBits(location.getmLatitude()))
                .putLong(LONGITUDE, Double.doubleToLongBits(location.getmLongitude()))
                .apply();
    }

    /**
     * @return the location saved last, or null if none was
     */
    public Location loadLocationFromPersistentStorage() {
        SharedPreferences preferences = getPreferences();
        String countryCode = preferences.getString(COUNTRY_CODE, null);
        // The country code marks whether a location was saved; without it the other keys are not
        // read.
        if (countryCode == null) {
            return null;
        }
        return new Location(countryCode, preferences.getString(CONTINENT_CODE, null),
                Double.longBitsToDouble(preferences.getLong(LATITUDE, 0)),
                Double.longBitsToDouble(preferences.getLong(LONGITUDE, 0)));
    }

    private static SharedPreferences getPreferences() {
        // Requires AppContextHolder to already hold the application context, since it is used
        // directly.
        return AppContextHolder.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
