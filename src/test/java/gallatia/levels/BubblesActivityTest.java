/*
 * Confirms that the SDK is already started with this application before any activity exists. It
 * then runs BubblesActivity through its lifecycle and checks the calls recorded in the SdkAgent
 * and AppEventsLogger lists: one start and one activateApp on setup, then deactivateApp and one
 * stop after teardown, with the start count unchanged.
 */
package gallatia.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adience.sdk.SdkAgent;
import com.dalrodex.playscapeapp.DalrodexStartup;
import com.dalrodex.utils.AppContextHolder;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BubblesActivityTest {

	@Test
	public void launchStartsTheSdkAndTheActivityLifecycleReachesIt() {
		assertTrue(DalrodexStartup.getInstance().isDalrodexInitialized());
		assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.getApplicationContext());
		// These recording lists are static fields, so they are emptied first to make the counts
		// reflect only this launch.
		SdkAgent.APP_STARTED.clear();
		SdkAgent.APP_STOPPED.clear();
		AppEventsLogger.CALLS.clear();

		ActivityController<BubblesActivity> controller = Robolectric.buildActivity(BubblesActivity.class).setup();

		assertSame(controller.get(), BubblesActivity._activity);
		assertEquals(1, SdkAgent.APP_STARTED.size());
		assertEquals(Arrays.asList("activateApp"), AppEventsLogger.CALLS);

		controller.pause().stop().destroy();

		assertEquals(Arrays.asList("activateApp", "deactivateApp"), AppEventsLogger.CALLS);
		assertEquals(1, SdkAgent.APP_STARTED.size());
		assertEquals(1, SdkAgent.APP_STOPPED.size());
	}
}
