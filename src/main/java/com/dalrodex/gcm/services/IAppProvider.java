package com.dalrodex.gcm.services;

import java.util.List;

public interface IAppProvider {

    /**
     * Package names of the applications installed on the device.
     */
    List<String> getInstalledApps();
}
