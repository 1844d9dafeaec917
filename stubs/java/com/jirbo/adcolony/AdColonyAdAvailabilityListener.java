/* Stand-in for the AdColony SDK's AdColonyAdAvailabilityListener: told when a zone's ad availability changes. */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
