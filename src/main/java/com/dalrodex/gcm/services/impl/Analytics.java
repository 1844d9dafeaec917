package com.dalrodex.gcm.services.impl;

import com.dalrodex.gcm.services.IAnalytics;

import norrolio.common.logger.AndroidRemoteLogger;

/**
 * Writes the push analytics lines to the remote logger.
 */
public class Analytics implements IAnalytics {

    @Override
    public void logAnalytics(String log) {
        AndroidRemoteLogger.getInstance().logAnalytics(log);
    }
}
