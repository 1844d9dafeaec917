/* Stand-in for the Adience SDK's SdkAgent: records appStarted and appStopped calls and hands out the one EventTracker. */
package com.adience.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkAgent {

    /** One entry per appStarted call: the package name of the context passed (read by tests). */
    public static final List<String> APP_STARTED = new CopyOnWriteArrayList<>();

    /** One entry per appStopped call: the package name of the context passed (read by tests). */
    public static final List<String> APP_STOPPED = new CopyOnWriteArrayList<>();

    private static final EventTracker sEventTracker = new EventTracker();

    public static void appStarted(Context context) {
        APP_STARTED.add(context.getPackageName());
    }

    public static void appStopped(Context context) {
        APP_STOPPED.add(context.getPackageName());
    }

    public static EventTracker getEventTracker() {
        return sEventTracker;
    }
}
