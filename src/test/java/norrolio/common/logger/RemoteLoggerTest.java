/*
 * Tests AndroidRemoteLogger through the SDK's RemoteLogger interface. Entries are appended as
 * single-line JSON to the active log file. When that log crosses the dump threshold, it becomes
 * shippableLog.txt and a START_LOGGER_SERVICE intent naming it is started; with no connection, an
 * alarm with the deferred action is scheduled instead. Robolectric only records started services,
 * so the tests run LoggerService by hand. They then poll the backend's received list and the file
 * system, because the upload and the deletion of the shippable file happen on other threads. setUp
 * empties both logs and drops leftover intents and requests, so each test sees only its own.
 */
package norrolio.common.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.FileUtils;
import com.norrolio.logger.RemoteLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import norrolio.common.Initializer;
import norrolio.common.logger.faults.LoggedExceptionHandler;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {

    /**
     * Started-service and alarm intents are told apart by these actions.
     */
    private static final String LOGGER_SERVICE = "com.norrolio.gameconsole.logger.START_LOGGER_SERVICE";
    private static final String DEFERRED = "com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED";

    private BackendServer backend;
    private Application app;
    private RemoteLogger logger;

    @Before
    public void setUp() {
        // start hands back one shared server for the whole run, which is why its received requests
        // are cleared below.
        backend = BackendServer.start();
        app = (Application) AppContextHolder.getApplicationContext();
        logger = RemoteLogger.getFactory().getRemoteLogger();
        // each test starts from an empty active log and no shippable log
        AndroidRemoteLogger remote = AndroidRemoteLogger.getInstance();
        // The first upload clears a shippable log left by an earlier test, dump turns the current
        // active log into a new shippable one, and the second upload clears that.
        remote.uploadShippableLog();
        remote.dump();
        remote.uploadShippableLog();
        // Drains service intents queued by the steps above, up to the first logger one, so later
        // lookups find only intents this test caused.
        nextLoggerServiceIntent();
        backend.clear();
    }

    @Test
    public void entriesLandInActiveLogAsJsonWithActivationFields() throws Exception {
        assertSame(AndroidRemoteLogger.getInstance(), logger);
        // Level 2 is written as "INFO", as checked below.
        logger.log(2, "Ads_Management", "Ads_Management/ClickedAd/MediaType=Banner/conn=Wifi", true);
        AndroidRemoteLogger.getInstance().logAnalytics("Adience/RerportFailure/TransactoinID=42");
        StringBuilder longMessage = new StringBuilder();
        // Appends "long/" 600 times, giving exactly 3000 ASCII characters, one byte each.
        while (longMessage.length() < 3000) {
            longMessage.append("long/");
        }
        logger.log(3, "Ads_Management", longMessage.toString(), true);
        // 1500 copies of é, which is two bytes in UTF-8, so 3000 bytes from only 1500 characters;
        // a limit counted in characters would let it through uncut.
        String accented = new String(new char[1500]).replace('\0', '\u00e9');
        logger.log(3, "Ads_Management", accented, true);

        List<String> lines = lines(AndroidRemoteLogger.LOG_FILE_NAME);
        // Four entries were written, so the report is fourth from the end, the analytics entry
        // third, the long one second and the accented one last.
        JSONObject report = new JSONObject(lines.get(lines.size() - 4));
        assertEquals("Ads_Management/ClickedAd/MediaType=Banner/conn=Wifi", report.getString("MS"));
        assertEquals("INFO", report.getString("LL"));
        assertEquals("Android", report.getString("OS"));
        DalrodexConfig config = DalrodexConfig.getInstance();
        assertEquals(config.getRemoteLoggerCampaignId(), report.getString("CI"));
        assertEquals(config.getPublishingKitVersion(), report.getString("CV"));
        assertEquals(app.getPackageName(), report.getString("PK"));
        assertEquals("1.0", report.getString("AV"));

        JSONObject analytics = new JSONObject(lines.get(lines.size() - 3));
        assertEquals("Adience/RerportFailure/TransactoinID=42", analytics.getString("MS"));

        // an entry over the entry size limit keeps a cut message and stays JSON, cut by bytes for non-ASCII text
        for (String full : new String[] {longMessage.toString(), accented}) {
            String cut = lines.get(lines.size() - (full == accented ? 1 : 2));
            // room is the limit minus the stored line's UTF-8 length and must be 0 to 3. With a
            // limit of 1000, a cut line of 998 bytes gives room 2 and passes, while a line cut 10
            // bytes short, or one over the limit, fails.
            int room = config.getRemoteLoggerEntrySizeLimitBytes() - cut.getBytes(StandardCharsets.UTF_8).length;
            assertTrue(room >= 0 && room < 4);
            // The stored message is a prefix of the full one, so the cut only drops the tail.
            assertTrue(full.startsWith(new JSONObject(cut).getString("MS")));
        }
    }

    @Test
    public void crossingDumpThresholdShipsLogToBackend() throws Exception {
        // Keeps logging until a logger-service intent appears, meaning the active log was dumped;
        // the intent names the file to ship.
        Intent service = logUntil("ship", () -> nextLoggerServiceIntent());
        assertEquals("shippableLog.txt", service.getStringExtra("shippable.log.filename"));
        // The shippable file holds the dumped entries, each line a JSON object.
        assertTrue(lines("shippableLog.txt").get(0).startsWith("{"));

        Robolectric.buildService(LoggerService.class, service).create().startCommand(0, 1);
        BackendServer.Received upload = awaitUpload();
        assertEquals("POST", upload.method);
        // "ship/0" is the first entry logged, so the whole run since setUp was shipped.
        assertTrue(upload.body.contains("\"MS\":\"Ads_Management/ship/0\""));
        for (String line : upload.body.split("\n")) {
            assertEquals(app.getPackageName(), new JSONObject(line).getString("PK"));
        }
        awaitGone(file("shippableLog.txt"));
    }

    @Test
    public void failedUploadKeepsBackup() throws Exception {
        // Only the next request whose path starts with /log gets the 500.
        backend.failNext("/log", 500);
        Intent service = logUntil("fail", () -> nextLoggerServiceIntent());
        Robolectric.buildService(LoggerService.class, service).create().startCommand(0, 1);
        awaitUpload();
        // Even after the failed upload the shippable file is removed, and a copy whose name ends
        // "_shippableLog.txt" keeps its entries.
        awaitGone(file("shippableLog.txt"));

        boolean backedUp = false;
        for (File f : file("shippableLog.txt").getParentFile().listFiles()) {
            backedUp |= f.getName().endsWith("_shippableLog.txt") && Files.readString(f.toPath()).contains("Ads_Management/fail/0");
        }
        assertTrue(backedUp);
    }

    @Test
    public void withoutConnectionDumpIsDeferredUntilItsAlarm() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A disconnected NetworkInfo rather than none, so connectivity is reported as down.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Offline, the dump schedules the deferred alarm and starts no service, as the next two
        // assertions check.
        ShadowAlarmManager.ScheduledAlarm deferred = logUntil("offline", () -> deferredAlarm(alarms));
        assertNotNull(deferred);
        assertNull(nextLoggerServiceIntent());

        // the active log fills up to the file size limit while the shippable log waits
        File active = file(AndroidRemoteLogger.LOG_FILE_NAME);
        long length = -1;
        // Logs until the file length stops changing, that is, until the active log takes no more
        // entries at its size limit. length starts at -1 so the first pass always runs.
        for (int i = 1; active.length() != length; i++) {
            length = active.length();
            logger.log(2, "Ads_Management", "Ads_Management/full/" + i, true);
        }

        shadowOf(cm).setActiveNetworkInfo(connected);
        // With the connection back, the alarm fires; idling the main looper lets its PendingIntent
        // be handled, which starts the logger service that is then run by hand.
        alarms.fireAlarm(deferredAlarm(alarms));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(LoggerService.class, nextLoggerServiceIntent()).create().startCommand(0, 1);
        assertTrue(awaitUpload().body.contains("Ads_Management/offline/0"));
        awaitGone(file("shippableLog.txt"));

        // the next entry dumps the full active log and is written to the new one
        logger.log(2, "Ads_Management", "Ads_Management/after", true);
        assertEquals("Ads_Management/after", new JSONObject(lines(AndroidRemoteLogger.LOG_FILE_NAME).get(0)).getString("MS"));
        assertTrue(lines("shippableLog.txt").size() > 100);
        assertNotNull(nextLoggerServiceIntent());
    }

    @Test
    public void uncaughtExceptionIsLoggedThenReachesPreviousHandler() throws Exception {
        // Start-up has installed LoggedExceptionHandler as the default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof LoggedExceptionHandler);
        // Kept so the finally block can restore the start-up chain for the tests that follow.
        Thread.UncaughtExceptionHandler startupPrevious = Initializer.getDefaultExceptionHandler();
        final List<Throwable> reached = new ArrayList<Throwable>();
        // Set as default first, so that the initRemoteLogger call after it chains this recorder as
        // the handler to pass exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reached.add(e));
        initRemoteLogger();
        try {
            Thread crasher = new Thread(() -> {
                throw new IllegalStateException("crash-marker");
            }, "crasher");
            crasher.start();
            // The handler runs on the crasher thread before it ends, so after the join its effects
            // can be checked.
            crasher.join(10000);

            assertEquals(1, reached.size());
            assertEquals("crash-marker", reached.get(0).getMessage());
            List<String> lines = lines(AndroidRemoteLogger.LOG_FILE_NAME);
            // The crash is the newest entry: level ERROR, with a message of
            // "UncaughtException/Thread=<thread name>/" followed by the exception's text.
            JSONObject entry = new JSONObject(lines.get(lines.size() - 1));
            assertEquals("ERROR", entry.getString("LL"));
            assertTrue(entry.getString("MS").startsWith(
                    "UncaughtException/Thread=crasher/java.lang.IllegalStateException: crash-marker"));
        } finally {
            // Restoring the previous default and initialising again puts LoggedExceptionHandler
            // back in front of the start-up's own previous handler.
            Thread.setDefaultUncaughtExceptionHandler(startupPrevious);
            initRemoteLogger();
        }
    }

    // the start-up's call, made again: the logger stays active, the current default handler is chained
    private void initRemoteLogger() {
        DalrodexConfig config = DalrodexConfig.getInstance();
        Initializer.initRemoteLogger(app, config.getRemoteLoggerUrl(), config.getRemoteLoggerCampaignId(),
                config.getPublishingKitVersion(), app.getPackageName(), config.getRemoteLoggerDumpSizeThresholdBytes(),
                60 * 60 * 1000, config.getRemoteLoggerFileSizeLimitBytes(), config.getRemoteLoggerEntrySizeLimitBytes(), null);
    }

    private interface Probe<T> {
        T get();
    }

    // AdManager.report-style entries "Ads_Management/<page>/<i>" until probe sees the dump's effect
    private <T> T logUntil(String page, Probe<T> probe) {
        // Caps the run at twice the threshold in bytes divided by 100, computed in that order. A
        // 10000-byte threshold gives 200 entries; if the probe never sees anything, logUntil
        // returns null.
        int entries = 2 * DalrodexConfig.getInstance().getRemoteLoggerDumpSizeThresholdBytes() / 100;
        for (int i = 0; i < entries; i++) {
            logger.log(2, "Ads_Management", "Ads_Management/" + page + "/" + i, true);
            // The probe is checked after every entry, so logging stops at the first entry whose
            // dump it detects.
            T seen = probe.get();
            if (seen != null) {
                return seen;
            }
        }
        return null;
    }

    private Intent nextLoggerServiceIntent() {
        Intent intent;
        // Takes queued started services in order, discarding any that are not the logger's. It
        // returns the first logger intent, or null once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (LOGGER_SERVICE.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static ShadowAlarmManager.ScheduledAlarm deferredAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm is recognised by the action of the intent saved in its PendingIntent.
            if (DEFERRED.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private BackendServer.Received awaitUpload() throws InterruptedException {
        // Up to 100 checks 100 ms apart, about ten seconds, before failing. It returns the first
        // /log request received, which belongs to this test since setUp clears the list.
        for (int i = 0; i < 100; i++) {
            for (BackendServer.Received received : backend.received()) {
                if (received.path.equals("/log")) {
                    return received;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no log upload received");
    }

    private static void awaitGone(File f) throws InterruptedException {
        // Waits up to about ten seconds for a background deletion, then asserts that the file is
        // gone.
        for (int i = 0; i < 100 && f.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(f.exists());
    }

    private File file(String name) {
        return FileUtils.getFile(app, name, true);
    }

    private List<String> lines(String name) throws Exception {
        // Read as UTF-8, one JSON entry per line, so byte-based cuts of non-ASCII text come back
        // as whole characters.
        return Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8);
    }
}
