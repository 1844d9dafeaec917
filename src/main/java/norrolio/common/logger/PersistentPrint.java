package norrolio.common.logger;

import com.dalrodex.utils.Ln;

/**
 * Ln's Print once MoDi maps it: each line goes to the system log and is kept in the remote log.
 */
public class PersistentPrint implements Ln.Print {

    private static final String TAG = "Dalrodex";

    @Override
    public int println(int priority, String msg) {
        AndroidRemoteLogger.getInstance().log(AndroidRemoteLogger.fromAndroidLogLevel(priority), TAG, msg, false);
        return msg.length();
    }
}
