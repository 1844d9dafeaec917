package com.dalrodex.utils;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The SDK's log. Messages are printf-style formats, filled in with Locale.US when arguments are
 * given. Debug output shows only when the tag is loggable at DEBUG (adb shell setprop log.tag.Dalrodex DEBUG).
 */
public class L {
    static final String TAG = "Dalrodex";

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg, Object... args) {
        if (isEnabled()) {
            Log.d(TAG, format(msg, args));
        }
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void w(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void e(Throwable t, String msg, Object... args) {
        Log.e(TAG, format(msg, args), t);
    }

    static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (IllegalFormatException e) {
            // A broken format still logs its text rather than failing the caller.
            return msg;
        }
    }
}
