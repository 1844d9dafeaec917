package com.norrolio.logger;

/**
 * An analytics service outside the remote log that receives the analytics entries too.
 */
public interface IOutsideRemoteLogger {

    void setReferrer(String referrer);

    void logAnalytics(String message);
}
