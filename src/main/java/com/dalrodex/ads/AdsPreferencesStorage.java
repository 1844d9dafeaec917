/*
 * Stores one flag, whether ads are disabled, as a single boolean in a private SharedPreferences
 * file through a process-wide singleton. Both accessors fetch the application context from
 * AppContextHolder on each call. When that context is null, a write is dropped and a read returns
 * false, and both cases only log at debug level. Writes pass through apply, which commits the
 * editor.
 */
package com.dalrodex.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.FilePref;
import com.dalrodex.utils.ISharedPreferencesHelper;
import com.dalrodex.utils.L;

public class AdsPreferencesStorage implements ISharedPreferencesHelper {

    private static final String TAG = AdsPreferencesStorage.class.getSimpleName();

    private static final String ADS_PREFERENCES = "ads_preferences";
    private static final String ADS_DISABLED = "ads_disabled";

    /**
     * Created eagerly and never replaced; the private constructor keeps this as the only instance.
     */
    private static final AdsPreferencesStorage sInstance = new AdsPreferencesStorage();

    private AdsPreferencesStorage(){

    }

    public static AdsPreferencesStorage getInstance() {
        return sInstance;
    }

    /**
     * Stores whether ads are disabled.
     * @param isDisable {@code true} to disable ads
     */
    public void setAdsDisabled(boolean isDisable) {
        // The context is looked up on every call, so the outcome depends on whether
        // AppContextHolder holds a context at that moment.
        Context context = AppContextHolder.getApplicationContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences(ADS_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit()
                    .putBoolean(ADS_DISABLED, isDisable);
            apply(editor);
            L.d("%s - set enable ads state to %s.", TAG, isDisable + "");
        } else {
            L.d("%s - can't set enable ads state to %s. Context is null.", TAG, isDisable + "");
        }
    }

    /**
     * return the state of enable ads. If isAdsDisabled equals true, ads should be removed.
     * @return {@code true} if ads are disabled, {@code false} otherwise or if there is no context
     */
    public boolean isAdsDisabled() {
        // Reports false both when there is no context and when the key has never been written, so
        // ads count as enabled by default.
        boolean result = false;
        Context context = AppContextHolder.getApplicationContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences(ADS_PREFERENCES, Context.MODE_PRIVATE);
             result = sp.getBoolean(ADS_DISABLED, false);
            L.d("%s - return enable ads state: %s.", TAG, result + "");
        } else {
            L.d("%s - can't get %s. return default: %s. Context is null.", TAG, ADS_DISABLED, result + "");
        }

        return result;
    }


    @Override
    public void apply(SharedPreferences.Editor editor) {
        // Commits synchronously on the calling thread instead of queueing a background write.
        editor.commit();
    }

    @Override
    public void apply(FilePref.Editor editor) {
        // FilePref editors are finished the same way, by calling commit.
        editor.commit();
    }
}
