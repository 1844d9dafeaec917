/* Stand-in for the Adience SDK's EventTracker: records every revenue event it is sent. */
package com.adience.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventTracker {

    /** One entry per event, "sendRevenueEvent(<currency>, <amount>, <productId>)" (read by tests). */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    EventTracker() {
    }

    public void sendRevenueEvent(String currency, float amount, String productId) {
        EVENTS.add("sendRevenueEvent(" + currency + ", " + amount + ", " + productId + ")");
    }
}
