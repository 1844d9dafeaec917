package com.dalrodex.services.location;

public interface LocationListener {

    /**
     * Called on the main thread.
     *
     * @param location the user's location, or null if it is not known now
     */
    void onLocationAvailable(Location location);
}
