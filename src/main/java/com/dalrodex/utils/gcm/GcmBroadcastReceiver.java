package com.dalrodex.utils.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives the GCM broadcasts (com.google.android.c2dm.intent.RECEIVE) and hands each one to
 * GcmIntentService under a partial wake lock, which the service releases with
 * completeWakefulIntent when it is done (as a WakefulBroadcastReceiver does).
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "com.dalrodex.utils.gcm.wakelockid";
    /**
     * The wake lock is released after this long even if the service never completes.
     */
    private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;

    private static final SparseArray<PowerManager.WakeLock> sActiveWakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int sNextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));

        synchronized (sActiveWakeLocks) {
            int id = sNextId++;
            if (sNextId <= 0) {
                sNextId = 1;
            }
            serviceIntent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            if (context.startService(serviceIntent) == null) {
                return;
            }
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dalrodex:gcm");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
            sActiveWakeLocks.put(id, wakeLock);
        }
    }

    /**
     * Releases the wake lock taken for the intent; false when it holds none (it did not come from
     * this receiver, or the lock timed out and was already dropped).
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (sActiveWakeLocks) {
            PowerManager.WakeLock wakeLock = sActiveWakeLocks.get(id);
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            sActiveWakeLocks.remove(id);
            return true;
        }
    }
}
