/*
 * Waits for the registration the SDK makes on start, and checks the request the local backend
 * recorded. It then drives the retry path by removing the stored registration id and making the
 * next GCM register fail. Retry alarms are found by polling the SDK context's AlarmManager for one
 * aimed at AutomaticRetryExponentialBackOff, and they are fired by hand. Registrations are found
 * by polling the backend for /gcm/user/ paths. Both polls idle the main looper between checks,
 * because the work finishes asynchronously.
 */
package com.dalrodex.utils.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dalrodex.analytics.AdvertiserIdGetter;
import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.gcm.handlers.AutomaticRetryExponentialBackOff;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The SDK start registers with GCM and then with the backend; a failed GCM registration is retried
 * by an alarm at the backed-off time.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /**
     * The first back-off delay in milliseconds: 300000.
     */
    private static final long FIVE_MINUTES = 5 * 60 * 1000;

    /**
     * Started once for the class, so registrations from every test pile up; the retry test
     * therefore counts what is already there instead of assuming none.
     */
    private static BackendServer sBackend;

    @BeforeClass
    public static void startBackend() {
        sBackend = BackendServer.start();
        // a real device always has an ANDROID_ID; Robolectric's has none until it is set (before the SDK starts)
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @Test
    public void startRegistersTheDeviceWithTheBackend() throws Exception {
        // The registration is triggered when the application starts, so this test only waits for
        // it.
        BackendServer.Received registration = awaitRegistrations(1).get(0);
        Context sdk = AppContextHolder.getApplicationContext();

        assertEquals("POST", registration.method);
        assertEquals("/gcm/user/" + AdvertiserIdGetter.getAdvertiserId(sdk), registration.path);
        assertEquals("test-api-key", registration.headers.get("x-api-key"));
        assertEquals("application/json", registration.headers.get("content-type"));
        JSONObject body = new JSONObject(registration.body);
        assertEquals("gcm:gallatia.levels:123456789012", body.getString("reg_id"));
        assertEquals("gallatia.levels", body.getString("app_id"));
        assertEquals("Android", body.getString("os"));
        assertTrue(body.getString("android_id").length() > 0);
        assertTrue(body.getString("client_id").length() > 0);
    }

    @Test
    public void failedRegistrationIsRetriedAtTheBackedOffTime() throws Exception {
        // Remembers how many registrations already exist, so that the later successful retry can
        // be told apart from them.
        int registered = awaitRegistrations(1).size();
        Context sdk = AppContextHolder.getApplicationContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) sdk.getSystemService(Context.ALARM_SERVICE));

        // a device that holds no registration id, and GCM is not available: the first retry is 5 minutes later
        long before = System.currentTimeMillis();
        startWithoutGcm();
        ShadowAlarmManager.ScheduledAlarm first = awaitRetryAlarm(alarms, null);
        // Subtracting the first delay from the alarm time recovers when the failure happened,
        // which must fall between before and now.
        long firstFailure = first.getTriggerAtMs() - FIVE_MINUTES;
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        assertTrue(firstFailure >= before && firstFailure <= System.currentTimeMillis());

        // the failure does not hold back a message, and the message shown does not shorten the back-off
        Thread.sleep(300);
        deliverMessageOneHourAfterTheLast();

        // the retry fails again: the next one is twice the time since the last failure later
        GoogleCloudMessaging.failNextRegister(GoogleCloudMessaging.ERROR_SERVICE_NOT_AVAILABLE);
        before = System.currentTimeMillis();
        alarms.fireAlarm(first);
        ShadowAlarmManager.ScheduledAlarm second = awaitRetryAlarm(alarms, first);
        long after = System.currentTimeMillis();
        // Worked example: if the first failure was at t and this one is at t+400 ms, the next
        // alarm must be at or after t+400+800. The before and after bounds bracket the real
        // failure time.
        assertTrue(second.getTriggerAtMs() >= before + 2 * (before - firstFailure));
        assertTrue(second.getTriggerAtMs() <= after + 2 * (after - firstFailure));

        // the next retry succeeds and reaches the backend
        alarms.fireAlarm(second);
        // Waiting for one more than before shows that the fired retry itself registered with the
        // backend.
        awaitRegistrations(registered + 1);

        // a failure after that registration backs off from the start again: 5 minutes
        before = System.currentTimeMillis();
        startWithoutGcm();
        // Five minutes before this alarm must fall within this start, which shows the success
        // reset the back-off instead of doubling it again.
        long thirdFailure = awaitRetryAlarm(alarms, second).getTriggerAtMs() - FIVE_MINUTES;
        assertTrue(thirdFailure >= before && thirdFailure <= System.currentTimeMillis());
    }

    private static void startWithoutGcm() {
        // commit() writes synchronously, so onStartup already finds no registration_id and calls
        // GCM register, which then fails once.
        AppContextHolder.getApplicationContext().getSharedPreferences("GCMPrefs", Context.MODE_PRIVATE).edit()
                .remove("registration_id").commit();
        GoogleCloudMessaging.failNextRegister(GoogleCloudMessaging.ERROR_SERVICE_NOT_AVAILABLE);
        ServiceProvider.getInstance(IPushManager.class).onStartup();
    }

    // ---------------------------------------------------------------------------------------

    private void deliverMessageOneHourAfterTheLast() {
        NotificationManager notifications = (NotificationManager) AppContextHolder.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent goes straight to GcmIntentService, skipping the broadcast receiver, and the
        // payload has no title or text.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("gallatia.levels")
                .putExtra("data", "{\"campaign_id\":\"after-failure\",\"campaign_name\":\"Spring\",\"icon\":\"gift\","
                        + "\"execution\":{\"action\":\"market\",\"destination\":\"com.example.game\","
                        + "\"conditions\":{\"delay_between_notifications_hours\":1}}}");
        Robolectric.buildIntentService(GcmIntentService.class, received).create().handleIntent();
        assertEquals(1, shadowOf(notifications).size());
    }

    private static List<BackendServer.Received> awaitRegistrations(int count) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about 10 seconds plus idling), counting only
        // /gcm/user/ requests among everything the backend received.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<BackendServer.Received> registrations = new ArrayList<BackendServer.Received>();
            for (BackendServer.Received received : sBackend.received()) {
                if (received.path.startsWith("/gcm/user/")) {
                    registrations.add(received);
                }
            }
            if (registrations.size() >= count) {
                return registrations;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the backend received no registration: " + sBackend.received());
    }

    private static ShadowAlarmManager.ScheduledAlarm awaitRetryAlarm(ShadowAlarmManager alarms,
            ShadowAlarmManager.ScheduledAlarm previous) throws InterruptedException {
        // Same polling budget. Comparing by identity skips the alarm just fired, should it still
        // be listed, so that a second retry is told apart from the first.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                // Alarms whose intent names no component are skipped before the class-name
                // comparison.
                if (alarm != previous && intent.getComponent() != null
                        && AutomaticRetryExponentialBackOff.class.getName().equals(intent.getComponent().getClassName())) {
                    return alarm;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no registration retry scheduled");
    }
}
