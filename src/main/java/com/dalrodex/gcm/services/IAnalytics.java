package com.dalrodex.gcm.services;

/**
 * Receives the push notification analytics lines (see NotificationLogInfo).
 */
public interface IAnalytics {

    void logAnalytics(String log);
}
