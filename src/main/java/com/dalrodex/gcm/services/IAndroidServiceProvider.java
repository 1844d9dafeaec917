package com.dalrodex.gcm.services;

import com.dalrodex.utils.gcm.data.Message;

/**
 * The Android side of a push message: showing it and carrying out its action when it is tapped.
 */
public interface IAndroidServiceProvider {

    void sendNotification(Message message);

    void openMarket(Message message);

    void openApp(String packageName);

    void openURL(String url);
}
