package com.dalrodex.utils;

/**
 * Preferences kept in a plain file rather than in SharedPreferences. Only its editor is used here,
 * by ISharedPreferencesHelper implementations that decide how edits are committed.
 */
public class FilePref {

    public interface Editor {
        boolean commit();
    }
}
