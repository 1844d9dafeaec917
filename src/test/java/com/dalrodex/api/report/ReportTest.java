/*
 * Calls the static Report API and checks the lines its native calls leave in NativeLog, which is
 * cleared before each test. A parameter map is expected as a count followed by a key array and a
 * value array, in the map's iteration order.
 */
package com.dalrodex.api.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrodex.testing.NativeLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The report API reaching the SDK's native library (stand-in: stubs/native/dalrodex_pubkit.c).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void clearNativeLog() {
        NativeLog.clear();
    }

    @Test
    public void levelParametersReachNativeAsPairedArrays() {
        // LinkedHashMap keeps insertion order, and the expected key and value arrays depend on
        // that order.
        Map<String, Double> params = new LinkedHashMap<String, Double>();
        params.put("moves", 12.0);
        params.put("stars", 3.0);

        Report.reportLevelCompleted("level_3", params);

        // Whole values print without a fraction, so 12.0 appears as 12, while 4.5 below stays 4.5.
        assertTrue(NativeLog.lines().toString(),
                NativeLog.contains("Report.reportLevelCompleted(level_3, 2, [moves, stars], [12, 3])"));
    }

    @Test
    public void flowStepsCarryTheIdOfTheirFlow() {
        FlowInstance first = Report.startNewFlow("tutorial");
        FlowInstance second = Report.startNewFlow("tutorial");
        // Two flows started under the same name still get distinct ids.
        assertNotEquals(first.getId(), second.getId());

        Report.reportFlowStep(second, "intro", "done", Collections.singletonMap("seconds", 4.5));

        assertTrue(NativeLog.lines().toString(),
                NativeLog.contains("Report.reportFlowStep(" + second.getId() + ", intro, done, 1, [seconds], [4.5])"));
    }

    @Test
    public void customVariableReadsBackWhatWasSet() {
        // A name that was never set reads back as null.
        assertNull(Report.getCustomVariable("report_test_unset"));

        Report.setCustomVariable("difficulty", "hard");

        assertEquals("hard", Report.getCustomVariable("difficulty"));
        assertTrue(NativeLog.contains("Report.setCustomVariable(difficulty, hard)"));
    }
}
