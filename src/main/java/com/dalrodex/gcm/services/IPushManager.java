/*
 * Push entry points: app start-up, a received message, a tapped notification.
 */
package com.dalrodex.gcm.services;

import com.dalrodex.utils.gcm.data.Message;

public interface IPushManager {

    void onStartup();

    void onMsgReceived(Message message);

    void onNotificationClicked(Message message);
}
