package com.dalrodex.gcm.services;

import java.io.IOException;

/**
 * Push state: the campaign ids already seen and the times the message conditions and the
 * registration back-off are measured from.
 */
public interface IPushMsgRepository {

    void setLastDisplayedMsgDate(long lastDisplayedMsgDate);

    long getLastDisplayedMsgDate();

    long getActivationTime();

    void setActivationTime(long activationTime);

    long getLastRegisterGCMErrorTime();

    void setLastRegisterGCMErrorTime(long lastRegisterGCMErrorTime);

    /**
     * Locks the seen-ids history until release() is called on the returned modifier.
     */
    IHistoryModifier open() throws IOException;

    interface IHistoryModifier {

        boolean hasId(String campaignId);

        void storeId(String campaignId) throws IOException;

        void release();
    }
}
