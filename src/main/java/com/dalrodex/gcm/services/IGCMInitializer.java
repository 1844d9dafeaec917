package com.dalrodex.gcm.services;

/**
 * Obtains and keeps the GCM registration id; the outcome goes to its delegate.
 */
public interface IGCMInitializer {

    void setGCMDelegate(IGCMDelegate delegate);

    /**
     * Registers with GCM when no registration id is held yet.
     */
    void registerIfNeeded();

    /**
     * The registration id held, or "" when there is none.
     */
    String getGCMId();

    interface IGCMDelegate {

        void onNewGCMRegistration(String gcmRegistrationId);

        void onErrorRegistration(boolean isRecoverable);
    }
}
