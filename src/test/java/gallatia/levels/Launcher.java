package gallatia.levels;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.dalrodex.playscapeapp.DalrodexStartup;
import com.dalrodex.testing.NativeLog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

/**
 * The start (README): runs the app under Robolectric, which plays the Android host, and prints
 * what the SDK did. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private static BackendServer backend;

	@BeforeClass
	public static void startBackend() {
		// Up before Robolectric creates the application, whose start-up already talks to it.
		backend = BackendServer.start();
		// A device has an ANDROID_ID (sent with the push registration); Robolectric's has none until set.
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ShadowLog.setLoggable("Dalrodex", Log.DEBUG);
		NativeLog.clear();
	}

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		print("application " + app.getClass().getName() + " created; SDK initialised: "
				+ DalrodexStartup.getInstance().isDalrodexInitialized());

		ActivityController<BubblesActivity> controller = Robolectric.buildActivity(BubblesActivity.class).setup();
		print("activity " + controller.get().getClass().getName() + " created, started and resumed");
		settle(app);

		// The host fires the logger's repeating shipping alarm, as AlarmManager would.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.operation != null) {
				alarm.operation.send();
			}
		}
		settle(app);

		controller.pause().stop().destroy();
		print("activity paused, stopped and destroyed");

		print("SDK log:");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dalrodex")) {
			print("  " + item.msg);
		}
		print("native calls:");
		for (String line : NativeLog.lines()) {
			print("  " + line);
		}
		print("backend stand-in received:");
		for (BackendServer.Received received : backend.received()) {
			print("  " + received.method + " " + received.path + " (" + received.body.length() + " bytes)");
		}
	}

	// Lets background work finish, runs the main looper and the services the SDK started.
	private static void settle(Application app) throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				String name = intent.getComponent() != null ? intent.getComponent().getClassName()
						: app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
				@SuppressWarnings("unchecked")
				Class<? extends Service> service = (Class<? extends Service>) Class.forName(name);
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
			}
		}
	}

	private static void print(String line) {
		System.out.println(line);
	}
}
