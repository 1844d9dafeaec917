package com.dalrodex.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Waits for the ads SDK's background work, the ads configuration fetch and the location lookup
 * (threads "dalrodex-ads-config" and "dalrodex-location"), then runs what they posted to the main
 * thread.
 */
public final class AdsTesting {

    private AdsTesting() {
    }

    public static void awaitBackgroundWork() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("dalrodex-ads-config") || thread.getName().equals("dalrodex-location")) {
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
