package com.dalrodex.gcm.services;

import com.dalrodex.utils.http.IClient;

/**
 * The settings of the GCM API client: server url and api key, and whether this is a test device.
 */
public interface IGCMClientSettings extends IClient.IClientSetting {

    boolean isTestDevice();
}
