package com.dalrodex.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks later on the main thread.
 */
public class AndroidScheduler {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void scheduleTask(Runnable task, long delayMs) {
        sHandler.postDelayed(task, delayMs);
    }
}
