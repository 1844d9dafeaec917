/*
 * Supplies the Android side of a remote logger: file storage, alarms, service start, upload and
 * JSON formatting, reached through the platform hooks of PlatformRemoteLogger. One static instance
 * is activated once. Activation records the thresholds, schedules the repeating dump, opens
 * log.txt for appending and caches device and package values. Log text goes through a buffered
 * writer into the active file. platformChangeActiveLogToShippable renames that file onto the
 * shippable file, which the send and upload hooks then pass on. Each JSON message carries the
 * cached values plus an advertiser id that is fetched lazily on a background thread.
 */
package norrolio.common.logger;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.norrolio.logger.IOutsideRemoteLogger;
import com.norrolio.logger.PlatformRemoteLogger;
import com.dalrodex.analytics.AdvertiserIdGetter;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.FileUtils;
import com.dalrodex.utils.L;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidRemoteLogger extends  PlatformRemoteLogger {

    public static final String LOG_FILE_NAME = "log.txt";
    private static final String SHIPPABLE_LOG_FILENAME = "shippableLog.txt";
    /**
     * Set by activate; until then both file names are null.
     */
    public static String mLogFileName;
    private static String mShippableLogFileName;

    private static final String OS_NAME = "Android";

    /**
     * Buffer of 2048 characters: written text reaches the file only when the buffer fills, on
     * flush, or on close.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 2;

    /**
     * Created eagerly at class load, so getInstance never returns null, but the instance does
     * nothing useful until activate has run.
     */
    private static AndroidRemoteLogger sInstance = new AndroidRemoteLogger();

	private Application mContext;
	private File mActiveLogFile;
	/**
	 * Open append writer for mActiveLogFile, or null when none could be opened;
	 * createActiveLogFileIfMissing replaces it.
	 */
	private BufferedWriter mWriter;
	private File mShippableLogFile;
	
	// Parameters
	private String mCampaignId;
	private String mPubkitVersion;

    // Json parameters
    private String mAppVersion;
    private String mAppVersionCode;
    private String mPackageKey;
    private String mPhoneModel;
    private String mAndroidVersion;

    private ISyncLogUploader mSyncUploader;

	private String mAndroidId;
	private String mLanguage;
    private String mLevelSessionId;
    private String mGameSessionId;
    private String mNetSessionId;

    private String mGameAuxVars;

    private String mFbAttrId;

    private String mClientToken;

    private IOutsideRemoteLogger mGALogger;

    private static final String DEFAULT_ADVERTISER_ID = "N/A";
    /**
     * A single worker thread, so advertiser id lookups run off the logging thread and never
     * overlap each other.
     */
    private Executor mAdvertiserIdsRetrievalExecutor = Executors.newSingleThreadExecutor();

    // These are volatile because different threads read/change the values in them. and a cached value is not good
    private volatile boolean mAdvertiserIdsRetrievalExecutorRunning = false;

    /**
     * Holds "N/A" until the background lookup assigns a value. The JSON builder queues a lookup
     * only while this default is present.
     */
    private volatile String mAdvertiserId = DEFAULT_ADVERTISER_ID;

	public static AndroidRemoteLogger getInstance() {
		return sInstance;
	}

    /**
     * Together with the mState check, synchronized makes any later activation return at once.
     * Argument failures throw before any setting is stored.
     */
    public synchronized void activate(Application context, String campaignId,
            String pubkitVersion, String packageKey, int dumpSizeThresholdBytes,
            int dumpTimeThresholdMs, int fileSizeLimitBytes,
            int logEntrySizeLimitBytes, ISyncLogUploader uploader,
            String referrer) {
        L.e("-----Woot-----");

        if (mState != 0) {
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }
        if (campaignId == null) {
            throw new IllegalArgumentException("campaignId must not be null!");
        }
        if (uploader == null) {
            throw new IllegalArgumentException("uploader must not be null!");
        }
        L.e("-----Woot2-----");

        mLogFileName = LOG_FILE_NAME;
        mShippableLogFileName = SHIPPABLE_LOG_FILENAME;
        mContext = context;
        mCampaignId = campaignId;
        mPubkitVersion = pubkitVersion;

        mDumpSizeThresholdBytes = dumpSizeThresholdBytes;
        mDumpTimeThresholdMs = dumpTimeThresholdMs;
        mFileSizeLimitBytes = fileSizeLimitBytes;
        mLogEntrySizeLimitBytes = logEntrySizeLimitBytes;
        mSyncUploader = uploader;

        // State moves to 1 only after the checks pass, so a failed call can be retried.
        mState = 1;
        // Appends the package name to TAG once, since this line is reached only while mState is 0.
        TAG = TAG + "_" + mContext.getPackageName();

        // -1 disables the periodic dump
        if (dumpTimeThresholdMs != -1) {
            scheduleRepeatingDump();
        }
        // A null Android id becomes an empty string, so the "AI" field carries a string.
        mAndroidId = AndroidUtils.getAndroidId(mContext);
        if (mAndroidId == null) {
            L.e("ANROID_ID is null!");
            mAndroidId = "";
        }

        mLanguage = AndroidUtils.getLanguageCode();

        if (mLanguage.equals("")) {
            L.e("LANGUAGE CODE is empty!");
            mLanguage = "Unknown";
        }
        // The time threshold is logged in whole seconds by integer division; for example, 90500 ms
        // prints as 90.
        L.d("Log is active! campaignId = %s, dumpSizeThreshold: (%d bytes) dumpTimeThrsehold (%d seconds) fileSizeLimit (%d bytes) logEntryLimit (%d bytes)", campaignId,
                dumpSizeThresholdBytes, (dumpTimeThresholdMs / 1000), fileSizeLimitBytes, logEntrySizeLimitBytes);

        createActiveLogFileIfMissing();
        mShippableLogFile = FileUtils.getFile(context, mShippableLogFileName,
                true);

        /* Json parameters do not change during session. Saving them */
        PackageManager pm = mContext.getPackageManager();
        try {

            // If the lookup fails, the version name and code stay null. JSONObject.put with a null
            // value removes the key, so AV and AVC are then left out of each message.
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            if (pi != null) {
                mAppVersion = pi.versionName;
                mAppVersionCode = Integer.toString(pi.versionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            L.e("Error getting package info!", e.getMessage());
        }

        mPackageKey = packageKey;
        mPhoneModel = android.os.Build.MODEL;
        mAndroidVersion = android.os.Build.VERSION.RELEASE;
        // Created last. getOutsideRemoteLogger throws until this is set, and onReferrerUpdated
        // uses it.
        mGALogger = new GARemoteLogger(context, referrer);

        L.e("-----Woot END -----");
    }

    @Override
    public void platformForceFlush() {
        // Does nothing before a writer exists; a flush failure is logged and swallowed.
        if ( mWriter != null) {
            try {
                mWriter.flush();
            } catch (IOException e) {
                L.e(e, "Unable to flush writer");
            }
        }
    }

    @Override
    protected void createActiveLogFileIfMissing() {
        File logFile = FileUtils.getFile(mContext, mLogFileName, true);

        // The old writer is closed first, so only one handle to the log is open at a time.
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException e) {
                L.e("Unable to close writer. %s", e.getMessage());
            }
            mWriter = null;
        }

        if (logFile != null) {
            try {
                if (!logFile.exists()) {
                    L.d("Creating new log file %s", mLogFileName);
                    logFile.createNewFile();
                }
                // Append mode keeps existing content. If this fails, mWriter stays null and
                // platformActiveLogAvailable reports false.
                mWriter = new BufferedWriter(new FileWriter(logFile, true), DEFAULT_BUFFER_SIZE);
            } catch (IOException e) {
                L.e("Failure to create log file! %s", e.getMessage());
            }
        }
        // Assigned even when no writer could be opened, so platformLogFileExists can report true
        // while writes are unavailable.
        mActiveLogFile = logFile;
    }


    @Override
    protected void platformDeleteShippableLog() {
        // Relies on activate having set the shippable file; before that the field is null.
        mShippableLogFile.delete();
    }

    @Override
    protected boolean platformChangeActiveLogToShippable() {
        // Returns the result of renameTo. After a successful rename, mActiveLogFile still names
        // the old path, which no longer exists until createActiveLogFileIfMissing recreates it.
        return mActiveLogFile.renameTo(mShippableLogFile);
    }

    @Override
    protected boolean platformBackupAndDeleteShippableLog() {
        // Prefixes the current milliseconds, e.g. 12345_shippableLog.txt. mShippableLogFile keeps
        // its own path, so after the rename that path is free again.
        String newShippableLogFileName = (System.currentTimeMillis()) + "_" + mShippableLogFileName ;
        File backupFile = FileUtils.getFile(mContext, newShippableLogFileName, true);
        return mShippableLogFile.renameTo(backupFile);
    }

    @Override
    protected boolean platformLogFileExists(int type) {
        // Checks only that the File handle was set, not that the file exists on disk; unknown
        // types give false.
        boolean ret = false;

        if (type == ACTIVE_LOG) {
            ret = (mActiveLogFile != null);
        } else if (type == SHIPPABLE_LOG) {
            ret = (mShippableLogFile != null);
        }
        return ret;
    }

    @Override
    protected boolean platformLogFileHasData(int type) {
        boolean ret = false;

        if (type == ACTIVE_LOG) {
            // File.length returns 0 for a missing file, so a missing file counts as having no
            // data; unknown types give false.
            ret = (mActiveLogFile.length() > 0);
        } else if (type == SHIPPABLE_LOG) {
            ret = (mShippableLogFile.length() > 0);
        }
        return ret;
    }

    @Override
    protected boolean platformActiveLogAvailable() {
        return (mWriter != null && mActiveLogFile != null);
    }

    @Override
    protected void platformWriteToActiveLog(String message) throws IOException{
        // Expects platformActiveLogAvailable to be true; the text stays in the buffer until it is
        // flushed.
        mWriter.write(message);
    }

    @Override
	protected long platformActiveLogGetLength() {
		// Measures bytes already on disk, so buffered text that is not yet flushed is not counted.
		return mActiveLogFile.length();
	}
	
	@Override
	protected void platformDumpDeferred() {
		PendingIntent intent = getDeferredDumpPendingIntent();
		AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		// Fires once after mDeferredDumpDelayMs of elapsed time and wakes the device.
		// FLAG_CANCEL_CURRENT means a repeat call replaces the pending alarm, restarting the
		// delay.
		mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + mDeferredDumpDelayMs, intent);
	}
	
	@Override
	protected void platformScheduleRepeatingDump() {
		PendingIntent intent = getRepeatingScheduledDumpPendingIntent();
		AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		// The first dump comes 60000 ms (1 * 60 * 1000) after scheduling, then every
		// mDumpTimeThresholdMs.
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1 * 60 * 1000, mDumpTimeThresholdMs, intent);
	}

	@Override
	protected boolean platformSendShippableLog() {
        // The shippable file name is passed as an extra to a service restricted to this package.
        // The result is true when startService finds a matching component.
        Intent i = new Intent("com.norrolio.gameconsole.logger.START_LOGGER_SERVICE") ;
        i.setPackage(mContext.getPackageName());
        i.putExtra("shippable.log.filename", mShippableLogFileName);
        return mContext.startService(i) != null;
	}
	
	@Override
	protected boolean platformUploadShippableLog() {
		// Upload runs synchronously on the calling thread, and the uploader's result is returned
		// as is.
		return mSyncUploader.upload(mShippableLogFile);
	}

	@Override
	protected boolean platformHasConnection() {
		return AndroidUtils.isConnected(mContext);
	}
	
	private PendingIntent getDeferredDumpPendingIntent() {
		Intent intent = new Intent("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED");
        intent.setPackage(mContext.getPackageName());
		// Request code 0 is shared with the repeating intent, but the actions differ, so the two
		// PendingIntents stay separate.
		return PendingIntent.getBroadcast(mContext, 0, intent, 
				  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	private PendingIntent getRepeatingScheduledDumpPendingIntent() {
		Intent intent = new Intent("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_REPEATING");
        intent.setPackage(mContext.getPackageName());
		return PendingIntent.getBroadcast(mContext, 0, intent, 
				  PendingIntent.FLAG_UPDATE_CURRENT);
	}


    /**
     * Converts android log constants to local ones
     */
    public static int fromAndroidLogLevel(int androidLogLevel)
    {
        int res;

        // VERBOSE to ERROR map to 0 to 4, and ASSERT or any unknown value gives 5; for example,
        // Log.WARN gives 3.
        switch (androidLogLevel) {
            case Log.VERBOSE :
                res = 0;
                break;

            case Log.DEBUG :
                res = 1;
                break;

            case Log.INFO :
                res = 2;
                break;

            case Log.WARN :
                res = 3;
                break;

            case Log.ERROR :
                res = 4;
                break;

            case Log.ASSERT :
                // no break
            default :
                res = 5;
        }

        return res;
    }


    public static int toAndroidLogLevel(int levelConstant)
    {
        int res;

        // Inverse of fromAndroidLogLevel for 0 to 4. 5 and any other value, such as -1, map to
        // Log.ASSERT.
        switch (levelConstant) {
            case 0 :
                res = Log.VERBOSE;
                break;

            case 1 :
                res = Log.DEBUG;
                break;

            case 2 :
                res = Log.INFO;
                break;

            case 3 :
                res = Log.WARN;
                break;

            case 4 :
                res = Log.ERROR;
                break;

            case 5 :
                // no break
            default :
                res = Log.ASSERT;
        }

        return res;
    }
    @Override
    protected String platformBuildLogMessageJson(int logLevel, String message) {
        // Passes null attributes, so no EVENT_ATTRS key is added.
        return platformBuildLogMessageJson(logLevel, message, null);
    }
    /**
	 * This function builds a json from several input parameters, and parameters of the Log class,<br>
	 * and returns the json in a String.
	 */
	@Override
	protected String platformBuildLogMessageJson(int logLevel, String message,
			String attrs) {
		// If put throws JSONException, the fields added so far are still returned.
		JSONObject messageJson = new JSONObject();
		try {
			/* First pack the hard contants */
			messageJson.put("OS", OS_NAME);
			messageJson.put("MS", message);
			messageJson.put("LL", logLevelToString(logLevel));
            messageJson.put("TS", System.currentTimeMillis());
            
            /* Parameters passed to activate */
            messageJson.put("CI", mCampaignId);
            
            /* Json parameters initialized in activate function */
            messageJson.put("PM", mPhoneModel);
            messageJson.put("AV", mAppVersion);
            messageJson.put("AVC", mAppVersionCode);
            messageJson.put("PK", mPackageKey);
            messageJson.put("OV", mAndroidVersion);
            messageJson.put("AI", mAndroidId);
            messageJson.put("CV", mPubkitVersion);
            messageJson.put("LA", mLanguage);
            // Uses whatever the background lookup has produced so far, so messages built before it
            // finishes carry "N/A".
            messageJson.put("AD", mAdvertiserId);

            if ((attrs != null) && (!attrs.isEmpty())) {
                messageJson.put("EVENT_ATTRS", attrs);
            }

            // If not running and still "N/A", start retrieving the advertiser id
            if(!mAdvertiserIdsRetrievalExecutorRunning && DEFAULT_ADVERTISER_ID.equals(mAdvertiserId)) {
                // The flag is set before queuing and is not cleared anywhere in this class. Once a
                // lookup is queued, later calls do not queue another, even if the id stays "N/A".
                mAdvertiserIdsRetrievalExecutorRunning = true;

                /* Retrieve the advertiser id on a separate thread */
                mAdvertiserIdsRetrievalExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the executor thread; the volatile field makes the new value
                        // visible to threads building later messages.
                        mAdvertiserId = AdvertiserIdGetter.getAdvertiserId(mContext);
                    }
                });
            }

            // Session values go into a nested PSAUX object, added only when it has at least one
            // entry. For example, with only mNetworkTime at 250, the result is PSAUX
            // {"NETTIME":"250"}, while a negative time is left out.
            JSONObject psaux = new JSONObject();
            if (mLevelSessionId != null)
            	psaux.put("LVSID", mLevelSessionId);
            if (mNetSessionId != null)
                psaux.put("NETSID", mNetSessionId);
            if (mGameSessionId != null)
                psaux.put("GMSID", mGameSessionId);
            if (mNetworkTime >= 0)
                psaux.put("NETTIME", Integer.toString(mNetworkTime));
            if (psaux.keys().hasNext())
            	messageJson.put("PSAUX", psaux);

            if (mGameAuxVars != null)
                messageJson.put("GMAUX", mGameAuxVars);

            // An empty id is treated like null and left out.
            if (mFbAttrId != null && !mFbAttrId.isEmpty()) {
                messageJson.put("FB_ATTRID", mFbAttrId);
            }

			if (mClientToken != null) {
				messageJson.put("CT", mClientToken);
			}
		} catch (JSONException e) {
			L.e(e, "buildLogMessageJson() Json exception!");
		}

        // The android json escapes '/' as '\/'
        // we need to fix it 
		return messageJson.toString().replace("\\/", "/");
	}

    @Override
    protected void platformSystemLogDebug(String msg) {
        L.d(msg);

    }

    @Override
    protected void platformSystemLogError(String msg) {
        L.e(msg);

    }

    @Override
    protected void platformSystemLog(int logLevel, String tag, String msg) {
        // The level goes through toAndroidLogLevel, so unknown local levels print at ASSERT.
        Log.println(toAndroidLogLevel(logLevel), tag, msg);
    }

    @Override
    protected void platformReleaseStringIfNotInConstPool(String text) {
        // Do nothing in Java
    }


    private String logLevelToString(int logLevel) {
		// Unknown levels fall back to "ASSERT", matching the default of toAndroidLogLevel.
		String ret = "ASSERT";
		switch (logLevel) {
		case 0:
			ret = "VERBOSE";
			break;
		case 1:
			ret = "DEBUG";
			break;
		case 2:
			ret = "INFO";
			break;
		case 3:
			ret = "WARN";
			break;
		case 4:
			ret = "ERROR";
			break;
		case 5:
			break;

		default:
			break;
		}
		
		return ret;
	}

    @Override
    public void setGameAuxVars(String varsJsonInStringified) {
        // Read on each later message build; null leaves GMAUX out.
        mGameAuxVars = varsJsonInStringified;
    }

    @Override
    public void setFbAttrId(String fbAttrId) {
        mFbAttrId = fbAttrId;
    }

    @Override
    public void setGameSessionId(String sessionId) {
        mGameSessionId = sessionId;
    }

    @Override
    public void setNetSessionId(String sessionId) {
        mNetSessionId = sessionId;
    }

    @Override
    public void internalSetLevelSessionId(String sessionId) {
        mLevelSessionId = sessionId;
    }

    @Override
	protected IOutsideRemoteLogger getOutsideRemoteLogger() {
		// mGALogger is set only by activate, so a call before activation throws with this message.
		if (mGALogger == null){
			throw new NullPointerException("First of all you should activate!");
		} 
		return mGALogger;
	}

	@Override
	public void onReferrerUpdated(String referrer) {
		// Uses the GA logger created in activate, which is null before activation.
		mGALogger.setReferrer(referrer);
	}

}
