/*
 * Callbacks that LocationServices makes about its connection state from onStart and onStop.
 */
package com.dalrodex.services.location;

public interface LocationServicesListener {

    void onLocationConnected();

    void onLocationDisconnected();

    void onLocationConnectionFailed();
}
