/*
 * Launches BubblesActivity before each test and clears the native call log. It then calls
 * DalroDexAnalytics and checks the exact lines the native report layer recorded through NativeLog.
 * The flow test checks that a step reported before the flow is registered and started writes
 * nothing, and that later steps share one flow id.
 */
package gallatia.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrodex.testing.NativeLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DalroDexAnalyticsTest {

	@Before
	public void launch() {
		Robolectric.buildActivity(BubblesActivity.class).setup();
		NativeLog.clear();
	}

	@Test
	public void levelsAndWalletOperationsReachTheNativeReport() {
		DalroDexAnalytics.reportLevelStarted(3);
		// Runs whatever the level-start report queued on the main looper before the next reports
		// are made.
		shadowOf(Looper.getMainLooper()).idle();
		DalroDexAnalytics.reportLevelCompleted(3, 12);
		DalroDexAnalytics.reportLevelFailed(4, 20);
		// operation 1 is a withdrawal, result 2 a cancel
		DalroDexAnalytics.reportWalletOperation(1, "shop", "tx-1", 2.5, "coins", "store", "main", "buy", "booster", 2, "none");

		assertTrue(NativeLog.contains("Report.reportLevelStarted(3, 0, [], [])"));
		// A level end adds one parameter: the count 1, a names list holding moves, and a values
		// list holding the number passed, here 12.
		assertTrue(NativeLog.contains("Report.reportLevelCompleted(3, 1, [moves], [12])"));
		assertTrue(NativeLog.contains("Report.reportLevelFailed(4, 1, [moves], [20])"));
		assertTrue(NativeLog.contains("Report.reportWalletOperation(1, shop, tx-1, 2.5, coins, store, main, buy, booster, 2, none)"));
	}

	@Test
	public void firstTimeExperienceStepsAreSentOnlyOnceTheFlowStarted() {
		DalroDexAnalytics.reportFirstTimeExpirienceFlowStep("TapPlay");
		DalroDexAnalytics.registerFirstTimeExpirienceFlow();
		DalroDexAnalytics.startFirstTimeExpirienceFlow();
		DalroDexAnalytics.reportFirstTimeExpirienceFlowStep("TapPlay");
		DalroDexAnalytics.reportFirstTimeExpirienceFlowLevelEnd(3, 2, 1500, 14, true);

		List<String> steps = new ArrayList<String>();
		for (String line : NativeLog.lines()) {
			if (line.startsWith("Report.reportFlowStep(")) {
				steps.add(line);
			}
		}
		// Because launch cleared the log, registerFlow being the first line shows that the early
		// step wrote nothing.
		assertTrue(NativeLog.lines().get(0).startsWith("Report.registerFlow(FTUE, 18, ["));
		assertTrue(NativeLog.contains("Report.startNewFlowNative(FTUE)"));
		assertEquals(2, steps.size());
		// The flow id is cut from the first step, between the opening parenthesis and the first
		// comma, and the second step must carry the same id.
		String flowId = steps.get(0).substring("Report.reportFlowStep(".length(), steps.get(0).indexOf(','));
		assertEquals("Report.reportFlowStep(" + flowId + ", TapPlay, , 0, [], [])", steps.get(0));
		assertTrue(steps.get(1).startsWith("Report.reportFlowStep(" + flowId + ", Level3Win, , 3, ["));
	}
}
