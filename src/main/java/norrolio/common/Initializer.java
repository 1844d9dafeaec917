/*
 * Installs the logged exception handler and starts the remote logger when the app starts.
 * initRemoteLogger first saves the previous default uncaught-exception handler, then replaces it
 * with one taken from the MoDi injector. It then activates the AndroidRemoteLogger singleton with
 * an SSL uploader for the server URL. getDefaultExceptionHandler returns the saved handler, which
 * is null until initRemoteLogger has run.
 */
package norrolio.common;

import android.app.Application;

import com.dalrodex.utils.MoDi;

import norrolio.common.logger.AndroidRemoteLogger;
import norrolio.common.logger.SSLLogSyncUploader;
import norrolio.common.logger.faults.LoggedExceptionHandler;

public class Initializer {
	
	private static Thread.UncaughtExceptionHandler sDefaultExceptionHandler;
	
	public static void initRemoteLogger(Application app, String serverUrl, String clientId,
			String versionNumber, String packageKey, int dumpSizeThresholdBytes, 
			int dumpTimeThresholdMs, int fileSizeLimitBytes,
			int logEntrySizeLimitBytes, String referrer) {
		// This must happen before setDefaultUncaughtExceptionHandler, or the saved handler would
		// be the logged handler itself.
		sDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		LoggedExceptionHandler exceptionHandler = MoDi.getInjector(app).getInstance(LoggedExceptionHandler.class);
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		AndroidRemoteLogger remoteLogger = AndroidRemoteLogger.getInstance();
		remoteLogger.activate(app, clientId,
				versionNumber, packageKey, dumpSizeThresholdBytes,
				dumpTimeThresholdMs,
				fileSizeLimitBytes, logEntrySizeLimitBytes,
				new SSLLogSyncUploader(app, serverUrl),
				referrer);
	}
	
	public static Thread.UncaughtExceptionHandler getDefaultExceptionHandler() {
		return sDefaultExceptionHandler;
	}
}
