package com.dalrodex.utils;

import android.content.SharedPreferences;

/**
 * Decides how a preferences edit is written (commit or apply).
 */
public interface ISharedPreferencesHelper {

    void apply(SharedPreferences.Editor editor);

    void apply(FilePref.Editor editor);
}
