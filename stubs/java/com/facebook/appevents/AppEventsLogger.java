/* Stand-in for the Facebook SDK's AppEventsLogger (found by name by FacebookWrapper): records app activation and
 * every event logged. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {

    /**
     * One entry per call, read by tests: "activateApp", "deactivateApp", and
     * "logEvent(<name>, <valueToSum>, {<param>=<value>, ...})" with the parameters sorted by name.
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        CALLS.add("activateApp");
    }

    public static void deactivateApp(Context context) {
        CALLS.add("deactivateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                sorted.put(key, parameters.get(key));
            }
        }
        CALLS.add("logEvent(" + eventName + ", " + valueToSum + ", " + sorted + ")");
    }
}
