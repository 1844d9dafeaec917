/*
 * Formats each leveled call through L.format and writes it to one shared Print, sPrint, which
 * starts as logcat under L's tag and can be swapped by MoDi.getInjector through setPrint. Verbose
 * and debug lines are dropped before any formatting unless the tag is loggable at that level,
 * while warnings and errors always pass.
 */
package com.dalrodex.utils;

import android.util.Log;

/**
 * Leveled log of the exchange and file code. Lines go through a Print: by default android.util.Log,
 * and the one MoDi maps to Ln.Print once an injector is made (see MoDi).
 */
public class Ln {

    /**
     * Where Ln's finished lines go.
     */
    public interface Print {
        int println(int priority, String msg);
    }

    private static final Print LOGCAT = new Print() {
        @Override
        public int println(int priority, String msg) {
            return Log.println(priority, L.TAG, msg);
        }
    };

    private static Print sPrint = LOGCAT;

    /**
     * Null falls back to logcat, so sPrint is never null and print never has to check it.
     */
    static void setPrint(Print print) {
        sPrint = print != null ? print : LOGCAT;
    }

    public static boolean isDebugEnabled() {
        return Log.isLoggable(L.TAG, Log.DEBUG);
    }

    public static boolean isVerboseEnabled() {
        return Log.isLoggable(L.TAG, Log.VERBOSE);
    }

    public static int v(Throwable t, String msg, Object... args) {
        // Returns 0 when the level is off, otherwise whatever the Print returns.
        return isVerboseEnabled() ? print(Log.VERBOSE, t, msg, args) : 0;
    }

    public static int d(String msg, Object... args) {
        return isDebugEnabled() ? print(Log.DEBUG, null, msg, args) : 0;
    }

    public static int w(String msg, Object... args) {
        return print(Log.WARN, null, msg, args);
    }

    public static int w(Throwable t, String msg, Object... args) {
        return print(Log.WARN, t, msg, args);
    }

    public static int e(String msg, Object... args) {
        return print(Log.ERROR, null, msg, args);
    }

    public static int e(Throwable t, String msg, Object... args) {
        return print(Log.ERROR, t, msg, args);
    }

    private static int print(int priority, Throwable t, String msg, Object... args) {
        String line = L.format(msg, args);
        if (t != null) {
            // The stack trace follows the message on its own line, in the same single println
            // call.
            line = line + '\n' + Log.getStackTraceString(t);
        }
        return sPrint.println(priority, line);
    }
}
