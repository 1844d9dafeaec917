package norrolio.common.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrodex.utils.L;

/**
 * The logger's alarms: com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED (a dump that
 * waited for a connection) and ..._FROM_REPEATING (the periodic dump). Both dump and ship the log.
 */
public class LogShippingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d("LogShippingReceiver: %s", intent.getAction());
        AndroidRemoteLogger.getInstance().dump();
    }
}
