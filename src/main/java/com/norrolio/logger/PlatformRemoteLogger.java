package com.norrolio.logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * The remote logger's core. The platform subclass activates it (mState 1, the size and time
 * figures) and does the file, alarm and network work through the platform* hooks.
 * <p>
 * Each entry is one JSON object (platformBuildLogMessageJson) on its own line of the active log,
 * its message cut so that the entry fits mLogEntrySizeLimitBytes. When the active log reaches
 * mDumpSizeThresholdBytes it is dumped: it becomes the shippable log, a new active log starts and
 * the shippable log is shipped (platformSendShippableLog, whose service calls uploadShippableLog).
 * Without a connection the dump is deferred by mDeferredDumpDelayMs. While an earlier shippable
 * log still waits, the active log keeps growing up to mFileSizeLimitBytes; entries past that are
 * dropped, and once the shippable log has gone the next entry dumps the full active log and is
 * written to the new one. Sizes count what has been flushed to the log file.
 */
public abstract class PlatformRemoteLogger extends RemoteLogger {

    // log types of platformLogFileExists and platformLogFileHasData
    protected static final int ACTIVE_LOG = 0;
    protected static final int SHIPPABLE_LOG = 1;

    private static final int LEVEL_INFO = 2;
    private static final String ENTRY_SEPARATOR = "\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    protected String TAG = "RemoteLogger";

    // 0 until activated, 1 once active
    protected int mState = 0;

    protected int mDumpSizeThresholdBytes;
    protected int mDumpTimeThresholdMs;
    protected int mFileSizeLimitBytes;
    protected int mLogEntrySizeLimitBytes;

    // how long a dump waits for a connection
    protected long mDeferredDumpDelayMs = 15 * 60 * 1000;

    // the session's network time, -1 while unknown
    protected int mNetworkTime = -1;

    private final Object mUploadLock = new Object();

    public PlatformRemoteLogger() {
        getFactory().setRemoteLogger(this);
    }

    @Override
    public synchronized void log(int logLevel, String tag, String message, boolean flush) {
        platformSystemLog(logLevel, tag, message);
        if (mState != 1) {
            return;
        }
        String entry = buildEntry(logLevel, message);
        boolean written = writeEntry(entry);
        platformReleaseStringIfNotInConstPool(entry);
        if (!written) {
            return;
        }
        if (flush) {
            platformForceFlush();
        }
        if (platformActiveLogGetLength() >= mDumpSizeThresholdBytes) {
            dump();
        }
    }

    /**
     * An analytics entry: written at INFO and flushed, then handed to the outside logger.
     */
    public void logAnalytics(String message) {
        log(LEVEL_INFO, TAG, message, true);
        if (mState == 1) {
            getOutsideRemoteLogger().logAnalytics(message);
        }
    }

    /**
     * Turns the active log into the shippable log, unless an earlier one still waits to be
     * shipped, and ships the shippable log: at once with a connection, else deferred.
     */
    public synchronized void dump() {
        if (mState != 1 || !platformLogFileExists(ACTIVE_LOG) || !platformLogFileExists(SHIPPABLE_LOG)) {
            return;
        }
        platformForceFlush();
        if (!platformLogFileHasData(SHIPPABLE_LOG) && platformLogFileHasData(ACTIVE_LOG)) {
            if (platformChangeActiveLogToShippable()) {
                createActiveLogFileIfMissing();
            } else {
                platformSystemLogError(TAG + ": unable to make the active log shippable");
            }
        }
        if (!platformLogFileHasData(SHIPPABLE_LOG)) {
            return;
        }
        if (!platformHasConnection()) {
            platformSystemLogDebug(TAG + ": no connection, dump deferred");
            platformDumpDeferred();
        } else if (!platformSendShippableLog()) {
            platformSystemLogError(TAG + ": unable to start shipping, dump deferred");
            platformDumpDeferred();
        }
    }

    /**
     * Uploads the shippable log and deletes it. A failed upload keeps it as a backup, so that the
     * next dump can start a new shippable log. Blocks on the network: for a background thread.
     */
    public boolean uploadShippableLog() {
        synchronized (mUploadLock) {
            if (mState != 1 || !platformLogFileExists(SHIPPABLE_LOG) || !platformLogFileHasData(SHIPPABLE_LOG)) {
                return false;
            }
            if (platformUploadShippableLog()) {
                platformSystemLogDebug(TAG + ": log shipped");
                platformDeleteShippableLog();
                return true;
            }
            platformSystemLogError(TAG + ": log upload failed, keeping a backup");
            if (!platformBackupAndDeleteShippableLog()) {
                platformSystemLogError(TAG + ": unable to back up the shippable log");
            }
            return false;
        }
    }

    protected void scheduleRepeatingDump() {
        platformSystemLogDebug(TAG + ": dumping every " + mDumpTimeThresholdMs + " ms");
        platformScheduleRepeatingDump();
    }

    // The entry's message is cut by the entry's excess in UTF-8 bytes, whole characters only, until
    // the entry fits the entry size limit.
    private String buildEntry(int logLevel, String message) {
        String entry = platformBuildLogMessageJson(logLevel, message);
        int excess = byteLength(entry) - mLogEntrySizeLimitBytes;
        while (excess > 0 && message != null && message.length() > 0) {
            CharBuffer kept = CharBuffer.wrap(message);
            UTF_8.newEncoder().encode(kept, ByteBuffer.allocate(Math.max(0, byteLength(message) - excess)), true);
            message = message.substring(0, kept.position());
            entry = platformBuildLogMessageJson(logLevel, message);
            excess = byteLength(entry) - mLogEntrySizeLimitBytes;
        }
        return entry;
    }

    private boolean writeEntry(String entry) {
        if (!platformLogFileExists(ACTIVE_LOG) || !platformActiveLogAvailable()) {
            platformSystemLogError(TAG + ": no active log, entry dropped");
            return false;
        }
        String line = entry + ENTRY_SEPARATOR;
        int lineBytes = byteLength(line);
        boolean full = platformActiveLogGetLength() + lineBytes > mFileSizeLimitBytes;
        if (full && !platformLogFileHasData(SHIPPABLE_LOG)) {
            // the shippable slot is free: the full active log is dumped, the entry goes to the new one
            dump();
            full = platformActiveLogGetLength() + lineBytes > mFileSizeLimitBytes;
        }
        if (full) {
            platformSystemLogError(TAG + ": log file size limit reached, entry dropped");
            return false;
        }
        try {
            platformWriteToActiveLog(line);
            return true;
        } catch (IOException e) {
            platformSystemLogError(TAG + ": unable to write the active log: " + e.getMessage());
            return false;
        }
    }

    private static int byteLength(String text) {
        return text.getBytes(UTF_8).length;
    }

    public abstract void platformForceFlush();

    public abstract void setGameAuxVars(String varsJsonInStringified);

    public abstract void setFbAttrId(String fbAttrId);

    public abstract void setGameSessionId(String sessionId);

    public abstract void setNetSessionId(String sessionId);

    public abstract void internalSetLevelSessionId(String sessionId);

    public abstract void onReferrerUpdated(String referrer);

    protected abstract void createActiveLogFileIfMissing();

    protected abstract void platformDeleteShippableLog();

    protected abstract boolean platformChangeActiveLogToShippable();

    protected abstract boolean platformBackupAndDeleteShippableLog();

    protected abstract boolean platformLogFileExists(int type);

    protected abstract boolean platformLogFileHasData(int type);

    protected abstract boolean platformActiveLogAvailable();

    protected abstract void platformWriteToActiveLog(String message) throws IOException;

    protected abstract long platformActiveLogGetLength();

    protected abstract void platformDumpDeferred();

    protected abstract void platformScheduleRepeatingDump();

    protected abstract boolean platformSendShippableLog();

    protected abstract boolean platformUploadShippableLog();

    protected abstract boolean platformHasConnection();

    protected abstract String platformBuildLogMessageJson(int logLevel, String message);

    protected abstract String platformBuildLogMessageJson(int logLevel, String message, String attrs);

    protected abstract void platformSystemLogDebug(String msg);

    protected abstract void platformSystemLogError(String msg);

    protected abstract void platformSystemLog(int logLevel, String tag, String msg);

    protected abstract void platformReleaseStringIfNotInConstPool(String text);

    protected abstract IOutsideRemoteLogger getOutsideRemoteLogger();
}
