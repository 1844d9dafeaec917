package norrolio.common.logger.faults;

import android.util.Log;

import norrolio.common.Initializer;
import norrolio.common.logger.AndroidRemoteLogger;

/**
 * Logs the uncaught exception to the remote log (ERROR, flushed), then hands it to the default
 * handler that was in place before the remote logger started.
 */
public class LoggedExceptionHandlerImpl implements LoggedExceptionHandler {

    private static final String TAG = "UncaughtException";

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            AndroidRemoteLogger.getInstance().log(4, TAG,
                    TAG + "/Thread=" + thread.getName() + "/" + Log.getStackTraceString(ex), true);
        } finally {
            Thread.UncaughtExceptionHandler defaultHandler = Initializer.getDefaultExceptionHandler();
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
