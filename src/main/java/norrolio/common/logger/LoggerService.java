package norrolio.common.logger;

import android.app.IntentService;
import android.content.Intent;

import com.dalrodex.utils.L;

/**
 * Started by com.norrolio.gameconsole.logger.START_LOGGER_SERVICE once a dump has made a shippable
 * log: uploads it on the service's own thread.
 */
public class LoggerService extends IntentService {

    public LoggerService() {
        super("LoggerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean shipped = AndroidRemoteLogger.getInstance().uploadShippableLog();
        L.d("LoggerService: shippable log uploaded: %b", shipped);
    }
}
