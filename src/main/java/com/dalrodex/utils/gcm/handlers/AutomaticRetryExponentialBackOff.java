package com.dalrodex.utils.gcm.handlers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.utils.L;

/**
 * Retries the GCM registration at a wall-clock time: an RTC alarm broadcasts to this receiver,
 * which runs the push start-up again (it registers while no registration id is held). A new
 * schedule replaces the pending one.
 */
public class AutomaticRetryExponentialBackOff extends BroadcastReceiver {

    public static void startRetryExponentialBackOff(Context context, long triggerAtMillis) {
        L.d("GCM: registration retry scheduled at %d", triggerAtMillis);
        PendingIntent retry = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AutomaticRetryExponentialBackOff.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, retry);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.d("GCM: retrying the registration");
        ServiceProvider.getInstance(IPushManager.class).onStartup();
    }
}
