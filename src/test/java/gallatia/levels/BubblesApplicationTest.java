/*
 * Tests two BubblesApplication methods. getTracker builds the app tracker once and returns that
 * same instance afterwards, and each tracker name carries its own tracking id. isInstallFromUpdate
 * compares the package's first-install time with its last-update time.
 */
package gallatia.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BubblesApplicationTest {

	private final BubblesApplication app = (BubblesApplication) RuntimeEnvironment.getApplication();

	@Test
	public void appTrackerIsBuiltFromItsXmlOnceAndReused() {
		Tracker tracker = app.getTracker(BubblesApplication.TrackerName.APP_TRACKER);

		assertEquals("UA-00000000-1", tracker.get("&tid"));
		assertSame(tracker, app.getTracker(BubblesApplication.TrackerName.APP_TRACKER));
		assertEquals("UA-00000000-0", app.getTracker(BubblesApplication.TrackerName.GLOBAL_TRACKER).get("&tid"));
	}

	@Test
	public void installFromUpdateComparesInstallAndUpdateTimes() {
		// The mutable package info lets the test set both times directly: equal times count as a
		// fresh install, and a later update time counts as an update.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.firstInstallTime = 1000;
		info.lastUpdateTime = 1000;
		assertFalse(app.isInstallFromUpdate());

		info.lastUpdateTime = 5000;
		assertTrue(app.isInstallFromUpdate());
	}
}
