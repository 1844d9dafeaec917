/*
 * Drives the video and interstitial ad APIs against a running BubblesActivity, with the backend
 * serving an ads configuration that names one provider for one media type. Each test first calls
 * launchWith, which serves the configuration, builds and resumes the activity, waits for the
 * configuration thread, runs the main looper and then clears recorded events. Listeners registered
 * before each test append "State/Kind" strings to mEvents, and events() hands them back and
 * empties the list, so each assertion sees only what one display call produced. Adapter lifecycle
 * calls and remote reports are checked through messages captured by ShadowLog.
 */
package com.dalrodex.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrodex.ads.ExternalAdsMethods;
import com.dalrodex.ads.InterstitialAdEventListener;
import com.dalrodex.ads.VideoAdEventListener;
import com.dalrodex.api.ads.IntersitialAd;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.api.ads.VideoAd;
import com.dalrodex.api.ads.VideoKind;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.jirbo.adcolony.AdColony;
import com.vungle.sdk.VunglePub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import gallatia.levels.BubblesActivity;

/**
 * The AdColony, Vungle, Chartboost, Millennial Media and StartApp adapters driven through the public ads API on the
 * running main activity, with the served ads configuration putting the provider under test first.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
    /**
     * Filled by both listeners in the order they are called, and read only through events().
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void listen() {
        // A video end is recorded as the state and kind joined by a slash, for example
        // "Completed/NonIncentivised".
        VideoAd.getInstance().setAdListener(new VideoAdEventListener() {
            @Override
            public void onEnded(VideoAdEventListener.State state, VideoKind kind) {
                mEvents.add(state + "/" + kind);
            }
        });
        // Interstitials report a shown event and an ended event, so one display yields two
        // entries, such as "Shown/Overlay" then "Skipped/Overlay".
        IntersitialAd.getInstance().setAdListener(new InterstitialAdEventListener() {
            @Override
            public void onShown(IntersititialAdKind kind) {
                mEvents.add("Shown/" + kind);
            }

            @Override
            public void onEnded(InterstitialAdEventListener.State state, IntersititialAdKind kind) {
                mEvents.add(state + "/" + kind);
            }
        });
    }

    /**
     * Serves a configuration whose only entry lists the one provider for the media type (the ids come from
     * DalrodexConfig.xml), starts the main activity and waits for the sync its resume starts.
     */
    private ActivityController<BubblesActivity> launchWith(String mediaType, String providerId) throws InterruptedException {
        // The configuration has an id line and one entry line; for "VIDEO" and "AdColony" it reads
        // "id = adnetworks-AdColony" followed by "* ANDROID VIDEO = AdColony".
        BackendServer.start().setAdsConfiguration("id = adnetworks-" + providerId + "\n* ANDROID " + mediaType + " = " + providerId + "\n");
        // setup() runs create, start and resume, and the resume is what starts the configuration
        // sync on its own thread.
        ActivityController<BubblesActivity> controller = Robolectric.buildActivity(BubblesActivity.class).setup();
        // Only the config thread is joined, with a 10 s cap; if that thread has already ended,
        // join returns at once, and if no such thread is found the loop does nothing.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("dalrodex-ads-config")) {
                thread.join(10000);
            }
        }
        // The fetched configuration is handled through the main looper, so the looper has to run
        // before the served provider takes effect.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops whatever start-up recorded, so a test's first assertion sees only its own display.
        mEvents.clear();
        return controller;
    }

    /**
     * Returns a copy and empties the record, so consecutive assertions each cover only the calls
     * made between them.
     */
    private List<String> events() {
        List<String> events = new ArrayList<>(mEvents);
        mEvents.clear();
        return events;
    }

    @Test
    public void videoAdIsPlayedByTheConfiguredProviderAndReportsCompletedOrSkipped() throws InterruptedException {
        launchWith("VIDEO", "AdColony");

        VideoAd.displayVideoAd(VideoKind.NonIncentivised, "level_end");
        assertEquals(Arrays.asList("Completed/NonIncentivised"), events());

        // Makes the next play end without completing, which has to reach the listener as Skipped.
        AdColony.skipNext();
        VideoAd.displayVideoAd(VideoKind.NonIncentivised, "level_end");
        assertEquals(Arrays.asList("Skipped/NonIncentivised"), events());
    }

    @Test
    public void incentivisedVideoReportsCompletedOnlyWhenTheRewardIsGranted() throws InterruptedException {
        launchWith("INCENTIVISED_VIDEO", "Vungle");

        VideoAd.displayVideoAd(VideoKind.Incentivised, "extra_moves");
        assertEquals(Arrays.asList("Completed/Incentivised"), events());

        // Closing early withholds the reward, so this incentivised view must be reported as
        // Skipped rather than Completed.
        VunglePub.closeNextEarly();
        VideoAd.displayVideoAd(VideoKind.Incentivised, "extra_moves");
        assertEquals(Arrays.asList("Skipped/Incentivised"), events());
    }

    @Test
    public void failedCacheIsRetriedAfterTheDelayGrowingWithTheFailureCount() throws InterruptedException {
        launchWith("VIDEO", "AdColony");
        // base and max come from the app configuration; with base 5000 and max 60000, the first
        // retry comes 5000 ms after the failure and the second 10000 ms after that.
        long base = DalrodexConfig.getInstance().getAdsDelayIntervalBetweenFailuresMs();
        long max = DalrodexConfig.getInstance().getAdsMaxDelayIntervalBetweenFailuresMs();

        // The ad after this one gets no fill: its caching fails and a retry is scheduled in base ms.
        AdColony.failNextAd();
        // This display still plays the ad that was already cached; only the re-cache it triggers
        // hits failNextAd.
        VideoAd.displayVideoAd(VideoKind.NonIncentivised, "level_end");
        assertEquals(Arrays.asList("Completed/NonIncentivised"), events());

        // The first retry fails too: the second one waits twice as long, capped at the maximum.
        AdColony.failNextAd();
        // Runs the first retry, which consumes the second failNextAd; taking the min with max
        // keeps the wait correct when base is already above the cap.
        idleFor(Math.min(base, max));
        long secondDelay = Math.min(2 * base, max);
        // One millisecond before the second retry nothing is cached, so the display fails at once.
        idleFor(secondDelay - 1);
        VideoAd.displayVideoAd(VideoKind.NonIncentivised, "level_end");
        assertEquals(Arrays.asList("Failed/NonIncentivised"), events());

        // The last millisecond lets the second retry run and succeed, so the next display
        // completes.
        idleFor(1);
        VideoAd.displayVideoAd(VideoKind.NonIncentivised, "level_end");
        assertEquals(Arrays.asList("Completed/NonIncentivised"), events());
    }

    @Test
    public void interstitialOfEachNetworkIsShownWhenTheConfigurationPutsItFirst() throws InterruptedException {
        // Each row pairs a provider id with the interstitial kind that provider's adapter reports.
        String[][] cases = {
                {"Chartboost", "Overlay"}, {"MillennialMedia", "NonOverlay"}, {"StartApp", "NonOverlay"}};
        for (String[] c : cases) {
            // Each iteration serves a fresh configuration and builds a new activity.
            launchWith("INTERSTITIAL", c[0]);
            // Clearing the log stops the report check from matching a line left by an earlier
            // provider.
            ShadowLog.clear();
            IntersitialAd.getInstance().displayInterstitialAd("menu");
            // The provider name is passed as the assertion message, so a failure shows which case
            // broke.
            assertEquals(c[0], Arrays.asList("Shown/" + c[1], "Skipped/" + c[1]), events());
            // The ad manager's remote report names the provider that showed it.
            assertTrue(c[0], logged("Ads_Management", "DisplayAd/Result=Success/", "/AdProvider=" + c[0] + "/"));
        }
    }

    @Test
    public void lifecycleEventsReachEveryAdapterThatFollowsTheActivity() throws InterruptedException {
        // Only Chartboost is configured, yet every adapter is expected to follow the activity's
        // lifecycle.
        ActivityController<BubblesActivity> controller = launchWith("INTERSTITIAL", "Chartboost");
        // All seven adapters were created and registered.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dalrodex")) {
            // A message with this prefix under the Dalrodex tag would mean an adapter was left
            // uninitialised.
            assertFalse(item.msg, item.msg.startsWith("Atleast one of the ad providers is not initialized"));
        }
        assertTrue(logged("Chartboost", "onStart") && logged("Chartboost", "startSession"));
        assertTrue(logged("AdColony", "resume") && logged("VunglePub", "onResume") && logged("StartApp", "onResume"));

        ShadowLog.clear();
        // The call returns true here, and both Chartboost and StartApp must have received the back
        // press.
        assertTrue(ExternalAdsMethods.onBackPressed());
        assertTrue(logged("Chartboost", "onBackPressed") && logged("StartApp", "onBackPressed"));

        // Pause has to reach the adapters that track resume and pause, and stop has to reach
        // Chartboost.
        controller.pause().stop();
        assertTrue(logged("AdColony", "pause") && logged("VunglePub", "onPause") && logged("StartApp", "onPause"));
        assertTrue(logged("Chartboost", "onStop"));
    }

    /** Whether a message logged under the tag holds every fragment. */
    private static boolean logged(String tag, String... fragments) {
        // Each fragment is matched as a substring of a single message, in any order; a tag with no
        // messages gives false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String fragment : fragments) {
                all &= item.msg.contains(fragment);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then, which crosses
        // retry delays without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
