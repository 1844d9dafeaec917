package com.dalrodex.gcm.services.impl;

import android.content.Context;

import com.dalrodex.gcm.services.IGCMClientSettings;
import com.dalrodex.playscapeapp.DalrodexConfig;

/**
 * Both values are read once from DalrodexConfig at construction, so later config changes are not
 * seen by this instance.
 */
public final class ClientSettings implements IGCMClientSettings {

    private String mAPIUrl;
    private String mAPIKey;
    /**
     * Nothing here sets this to true, so isTestDevice always returns false.
     */
    private boolean mIsTestDevice = false;

    public ClientSettings(Context context) {
        mAPIUrl = DalrodexConfig.getInstance().getGCMAPIurl();
        mAPIKey = DalrodexConfig.getInstance().getGameApiKey();
    }

    @Override
    public final String getWebServerUrl() {
        return mAPIUrl;
    }

    @Override
    public final String getApiKey() {
        return mAPIKey;
    }

    @Override
    public boolean isTestDevice() {
        return mIsTestDevice;
    }

}
