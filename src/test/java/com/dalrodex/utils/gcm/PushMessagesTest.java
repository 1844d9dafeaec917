/*
 * Sends push payloads down the whole delivery path and checks three results: the notification
 * posted, the activity a tap finally opens, and the analytics line written by the remote logger.
 * deliver() broadcasts a payload and then runs the service on this thread. tap() fires the
 * notification's content intent and runs NotificationClickActivity. assertLogged() searches both
 * log files. The SDK's context belongs to the first test's application, so the notification
 * manager, started activities and log files are all reached through sdk() and not through app. The
 * duplicate and delay checks depend on what earlier deliveries left behind.
 */
package com.dalrodex.utils.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalrodex.utils.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Push messages as GCM delivers them: the RECEIVE broadcast goes to GcmBroadcastReceiver, which
 * hands it to GcmIntentService, which gives it to the PushManager that the SDK built at start.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private static final String PKG = "gallatia.levels";
    /**
     * The fields follow the payload; for example, the first delivery below yields
     * event=displayed/action=market/destination=com.example.game/.../campaign_id=spring-1/reason=
     * with an empty reason.
     */
    private static final String LOG = PKG + "/notification/event=%s/action=%s/destination=%s/icon=gift/campaign_name=Spring/campaign_id=%s/reason=%s";

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        // Taken from the SDK's context, which is where its notifications are posted. cancelAll
        // clears what earlier tests left, so shown() counts only this test's notifications.
        notificationManager = (NotificationManager) sdk().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Test
    public void messageIsShownOnceAndItsRepeatIsRejectedAsDuplicate() {
        String message = message("spring-1", "{\"action\":\"market\",\"destination\":\"com.example.game\",\"referrer\":\"utm_source=push\"}");

        deliver(message);
        Notification notification = single(shown());
        assertEquals("Free bubbles", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertLogged(String.format(LOG, "displayed", "market", "com.example.game", "spring-1", ""));

        // Cancelling only empties the tray; the SDK still remembers spring-1, so the identical
        // payload is refused and nothing is posted.
        notificationManager.cancelAll();
        deliver(message);
        assertEquals(0, shown().size());
        assertLogged(String.format(LOG, "rejected", "market", "com.example.game", "spring-1", "duplicate"));

        // The notification kept from the first delivery can still be tapped after its repeat was
        // rejected. The referrer is URL-encoded into the market link, so "=" becomes %3D.
        Intent opened = tap(notification);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.game&referrer=utm_source%3Dpush", opened.getDataString());
        assertLogged(String.format(LOG, "clicked", "market", "com.example.game", "spring-1", ""));
    }

    @Test
    public void tapOpensTheAppOrTheUrlTheMessageNames() {
        // A launch action aimed at the app's own package opens its activity, and the click is
        // logged with action launch_game rather than launch.
        deliver(message("spring-launch", "{\"action\":\"launch\",\"destination\":\"" + PKG + "\"}"));
        Intent opened = tap(single(shown()));
        assertEquals("gallatia.levels.BubblesActivity", opened.getComponent().getClassName());
        assertLogged(String.format(LOG, "clicked", "launch_game", PKG, "spring-launch", ""));

        deliver(message("spring-url", "{\"action\":\"open_url\",\"destination\":\"https://example.com/spring\"}"));
        opened = tap(single(shown()));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/spring", opened.getDataString());
    }

    @Test
    public void messagesFailingTheirConditionsOrUnreadableAreRejectedWithTheReason() {
        // The installed condition names a package that is not on the device, so the message is
        // rejected with app_missing and nothing is shown.
        deliver(message("spring-needs-app", "{\"action\":\"market\",\"destination\":\"com.example.game\","
                + "\"conditions\":{\"installed\":[\"com.example.absent\"]}}"));
        assertEquals(0, shown().size());
        assertLogged(String.format(LOG, "rejected", "market", "com.example.game", "spring-needs-app", "app_missing"));

        // spring-first is shown so that a recent notification exists; the next message requires an
        // hour since the last one, which has not passed.
        deliver(message("spring-first", "{\"action\":\"market\",\"destination\":\"com.example.game\"}"));
        assertEquals(1, shown().size());
        notificationManager.cancelAll();
        deliver(message("spring-too-soon", "{\"action\":\"market\",\"destination\":\"com.example.game\","
                + "\"conditions\":{\"delay_between_notifications_hours\":1}}"));
        assertEquals(0, shown().size());
        assertLogged(String.format(LOG, "rejected", "market", "com.example.game", "spring-too-soon", "min_delay_from_notification"));

        // The check finds the invalid_json line at least once; it does not tell which of the two
        // payloads wrote it, and that line carries no campaign fields.
        deliver("{}");
        deliver("not json");
        assertEquals(0, shown().size());
        assertLogged(PKG + "/notification/event=rejected/reason=invalid_json");
    }

    // ---------------------------------------------------------------------------------------

    private static String message(String campaignId, String execution) {
        // execution is pasted in as raw JSON, not quoted, so callers pass an object literal.
        return "{\"campaign_id\":\"" + campaignId + "\",\"campaign_name\":\"Spring\",\"icon\":\"gift\","
                + "\"title\":\"Free bubbles\",\"text\":\"Come back\",\"execution\":" + execution + "}";
    }

    /** GCM (which holds the SEND permission) broadcasts the message; the receiver starts GcmIntentService with it. */
    private void deliver(String data) {
        // Grants the test application the SEND permission that GCM itself would hold, so the
        // broadcast passes as one sent by GCM.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(PKG)
                .putExtra("from", "123456789012").putExtra("data", data));
        // Idling runs the receiver, which only starts the service; the intent it started is then
        // the next started service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Building and running the service on this thread means the message is fully handled, and
        // any notification posted, before deliver returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // completeWakefulIntent returns false when no wake lock is held for the intent, so true
        // here would mean the service never released its lock.
        assertFalse("the service kept the wake lock", GcmBroadcastReceiver.completeWakefulIntent(started));
    }

    private static Application sdk() {
        return (Application) AppContextHolder.getApplicationContext();
    }

    /**
     * The next activity the SDK's context started. The SDK keeps the first test's application, whose
     * own main thread records what it starts (shadowOf(app) reads the current test's).
     */
    private static Intent nextStartedBySdk() {
        // Uses reflection to follow the SDK context's private mMainThread to its instrumentation,
        // then asks that instrumentation's shadow for the next started activity, which is null
        // when nothing was started.
        Object mainThread = ReflectionHelpers.getField(sdk().getBaseContext(), "mMainThread");
        Instrumentation instrumentation = ReflectionHelpers.callInstanceMethod(mainThread, "getInstrumentation");
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(instrumentation), "getNextStartedActivity");
    }

    private List<Notification> shown() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    private static Notification single(List<Notification> notifications) {
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    /** Sends the notification's content intent, runs the activity it starts, and returns what that activity opened. */
    private Intent tap(Notification notification) {
        try {
            // A failure to send, such as a cancelled PendingIntent, is turned into a test failure
            // instead of a checked exception.
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The content intent does not open the target directly: it starts
        // NotificationClickActivity through the SDK's context, and only creating that activity
        // starts what the message names.
        Intent click = shadowOf(sdk()).getNextStartedActivity();
        assertEquals(NotificationClickActivity.class.getName(), click.getComponent().getClassName());
        Robolectric.buildActivity(NotificationClickActivity.class, click).create();
        Intent opened = nextStartedBySdk();
        assertNotNull("nothing opened", opened);
        return opened;
    }

    /** The analytics line is in the remote logger's log (active, or shippable once dumped). */
    private static void assertLogged(String line) {
        File filesDir = sdk().getFilesDir();
        StringBuilder logs = new StringBuilder();
        // Both files are read, because a dump can move earlier lines out of log.txt. A file that
        // does not exist counts as empty.
        for (String name : new String[] {"log.txt", "shippableLog.txt"}) {
            File log = new File(filesDir, name);
            try {
                logs.append(log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // Searching for the line wrapped in double quotes stops a shorter line from matching
        // inside a longer one; for example, an empty reason= cannot match reason=duplicate.
        assertTrue(line + " is not in the remote log", logs.indexOf("\"" + line + "\"") >= 0);
    }
}
