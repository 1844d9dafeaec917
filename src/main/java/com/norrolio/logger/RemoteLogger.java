package com.norrolio.logger;

/**
 * The remote logger as the SDK's code sees it: getFactory().getRemoteLogger() hands out the
 * platform's logger (the PlatformRemoteLogger subclass, which registers itself when it is made).
 * Levels are 0 = VERBOSE, 1 = DEBUG, 2 = INFO, 3 = WARN, 4 = ERROR, 5 = ASSERT.
 */
public abstract class RemoteLogger {

    private static final Factory sFactory = new Factory();

    public static Factory getFactory() {
        return sFactory;
    }

    /**
     * Writes message to the remote log (dropped until the logger is activated) and to the system
     * log under tag. flush writes it through to the log file at once.
     */
    public abstract void log(int logLevel, String tag, String message, boolean flush);

    public static class Factory {

        private RemoteLogger mRemoteLogger;

        synchronized void setRemoteLogger(RemoteLogger remoteLogger) {
            mRemoteLogger = remoteLogger;
        }

        public synchronized RemoteLogger getRemoteLogger() {
            return mRemoteLogger;
        }
    }
}
