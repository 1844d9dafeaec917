/* Stand-in for the Millennial Media SDK's MMLog: the stand-in writes no log, so the level changes nothing. */
package com.millennialmedia.android;

public class MMLog {
    public static void setLogLevel(int level) {
    }
}
