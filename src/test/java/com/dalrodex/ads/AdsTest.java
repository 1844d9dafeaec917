/*
 * Drives the public ads API against BubblesActivity running under Robolectric, with a local
 * backend server that serves the ads configuration text. Each test sets the configuration,
 * launches the activity, waits for background work and checks the interstitial listener's events.
 * display() collects those events as strings such as "Shown/Overlay". JUnit makes a new test
 * instance for each test, so mEvents starts empty, while listen resets static SDK state such as
 * AdLogic.lastLocation by hand.
 */
package com.dalrodex.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrodex.api.ads.BannerAlignment;
import com.dalrodex.api.ads.IntersitialAd;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.testing.NativeLog;
import com.dalrodex.utils.AppContextHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import gallatia.levels.BubblesActivity;

/**
 * Interstitials, banners and the disable switch through the public ads API on the running main
 * activity, with the ads configuration served by the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final List<String> mEvents = new ArrayList<>();

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void listen() {
        // Cleared so that no location from an earlier test carries over.
        AdLogic.lastLocation = null;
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

    // Chartboost shows Overlay interstitials, AdMob NonOverlay ones. The user is in Germany, then
    // France, then the US.
    @Test
    public void interstitialComesFromTheProvidersConfiguredForTheCountryElseContinentElseEverywhere() {
        // Worked through: Germany has no country rule, so the EU rule picks AdMob (NonOverlay).
        // France matches FR and gets Chartboost (Overlay). The US matches neither FR nor EU, so it
        // falls to the * rule and gets Chartboost again.
        BackendServer.start().setAdsConfiguration("FR ANDROID INTERSTITIAL = Chartboost\n"
                + "EU ANDROID INTERSTITIAL = AdMob\n* ANDROID INTERSTITIAL = Chartboost\n");
        // The permission is granted before launch so that the SDK may read the last known fix that
        // locate sets.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        locate("de");
        ActivityController<BubblesActivity> controller = launch();
        assertEquals(asList("Shown/NonOverlay", "Skipped/NonOverlay"), display());

        for (String country : new String[] {"fr", "us"}) {
            // Stopping and starting again lets the SDK pick up the new country, and
            // awaitBackgroundWork lets that work finish before the ad is requested.
            controller.pause().stop();
            locate(country);
            controller.start().resume();
            AdsTesting.awaitBackgroundWork();
            assertEquals(country, asList("Shown/Overlay", "Skipped/Overlay"), display());
        }
    }

    @Test
    public void withNothingCachedTheListenerHearsAFailure() {
        BackendServer.start().setAdsConfiguration("* ANDROID INTERSTITIAL = AdMob\n");
        // The AdMob load fails with no fill, so nothing is cached when display asks and the
        // listener hears a Failure for the NonOverlay kind.
        InterstitialAd.failNextLoad(AdRequest.ERROR_CODE_NO_FILL);
        launch();
        assertEquals(asList("Failure/NonOverlay"), display());
    }

    @Test
    public void bannerIsShownWithTheAlignmentAskedAndHidden() {
        BackendServer.start().setAdsConfiguration("* ANDROID BANNER = AdMob\n");
        BubblesActivity activity = launch().get();

        // The alignment is passed as the enum's ordinal, the int form this API takes. Idling the
        // main looper then runs the view work the call posts.
        ExternalAdsMethods.displayBannerAd(BannerAlignment.BottomLeft.ordinal(), "menu");
        shadowOf(Looper.getMainLooper()).idle();
        AdView banner = findAdView(activity.findViewById(android.R.id.content));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's parent is a RelativeLayout whose gravity carries the alignment, here bottom
        // and left.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((RelativeLayout) banner.getParent()).getGravity());
        assertTrue(ExternalAdsMethods.isBannerShown());

        ExternalAdsMethods.hideBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(ExternalAdsMethods.isBannerShown());
    }

    @Test
    public void overlayFitsAHostWhoseRootIsALinearLayout() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        host.setContentView(root);

        // The host is a plain Activity, so only NativeAdsLifeCycle adds a child to the empty root.
        // Measuring the root at exactly 480 by 800 then shows that this child takes the full width
        // of 480.
        new NativeAdsLifeCycle(host).onCreate(null);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));

        assertEquals(480, root.getChildAt(0).getMeasuredWidth());
    }

    @Test
    public void disabledAdsAreBlockedAlsoAfterARestartUntilEnabled() {
        BackendServer.start().setAdsConfiguration("* ANDROID INTERSTITIAL = Chartboost\n");
        launch();
        // Cleared so that the contains checks see only the calls made from here on.
        NativeLog.clear();
        ExternalAdsMethods.disableAds();
        assertTrue(NativeLog.contains("AdManager.setCustomVariableForAnalytics(disable_ads, true)"));
        assertEquals(asList("Blocked/NonOverlay"), display());

        // A second launch builds a new activity, yet ads stay blocked, so the disabled state
        // survives the restart.
        launch();
        assertEquals(asList("Blocked/NonOverlay"), display());

        ExternalAdsMethods.enableAds();
        assertTrue(NativeLog.contains("AdManager.setCustomVariableForAnalytics(disable_ads, false)"));
        // Once ads are enabled, the Chartboost-only configuration gives an Overlay interstitial
        // that is shown and then skipped.
        assertEquals(asList("Shown/Overlay", "Skipped/Overlay"), display());
    }

    @Test
    public void changedConfigurationIsSyncedNoMoreOftenThanAllowedAndItsCopyOutlivesAFailingServer() {
        BackendServer server = BackendServer.start();
        server.setAdsConfiguration("* ANDROID INTERSTITIAL = AdMob, Chartboost\n");
        ActivityController<BubblesActivity> controller = launch();
        server.setAdsConfiguration("id = reordered\n* ANDROID INTERSTITIAL = Chartboost, AdMob\n");
        // From here on configRequests counts only the fetches this test causes. The reordered
        // configuration puts Chartboost first.
        server.clear();

        controller.pause().resume();
        AdsTesting.awaitBackgroundWork();
        // The resume comes sooner than the minimum interval between syncs, so no fetch is made.
        assertEquals(0, configRequests(server));

        // Advancing the main looper's clock by the interval, given in seconds, makes the next
        // resume due for a sync. That sync fetches the reordered list, so Chartboost is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(DalrodexConfig.getInstance().getAdsMinIntervalBetweenSyncs()));
        controller.pause().resume();
        AdsTesting.awaitBackgroundWork();
        assertEquals(1, configRequests(server));
        assertEquals(asList("Shown/Overlay", "Skipped/Overlay"), display());

        // Restarted while the server fails: the saved copy still puts Chartboost first.
        server.failNext("/ads/config", 500);
        launch();
        // The second request is the one answered with 500. The interstitial still comes from
        // Chartboost because the saved copy of the last configuration keeps it first.
        assertEquals(2, configRequests(server));
        assertEquals(asList("Shown/Overlay", "Skipped/Overlay"), display());
    }

    private static ActivityController<BubblesActivity> launch() {
        // setup takes the activity through create, start and resume. Waiting afterwards lets the
        // configuration fetch and other background work started by the launch finish.
        ActivityController<BubblesActivity> controller = Robolectric.buildActivity(BubblesActivity.class).setup();
        AdsTesting.awaitBackgroundWork();
        return controller;
    }

    private List<String> display() {
        mEvents.clear();
        IntersitialAd.getInstance().displayInterstitialAd("menu");
        // Listener callbacks run on the main looper, so the looper is idled before the events are
        // copied. The copy keeps the result safe from the next clear.
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(mEvents);
    }

    /** The device has a location fix, for which it knows only the mobile network's country. */
    private static void locate(String countryIso) {
        Context sdk = AppContextHolder.getApplicationContext();
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        // The coordinates are the same on every call, so only the network country ISO code tells
        // one country from another.
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) sdk.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf((TelephonyManager) sdk.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(countryIso);
    }

    private static int configRequests(BackendServer server) {
        int count = 0;
        for (BackendServer.Received received : server.received()) {
            count += received.path.equals("/ads/config") ? 1 : 0;
        }
        return count;
    }

    private static AdView findAdView(View view) {
        // Searches the view tree depth-first and returns the first AdView found, or null when
        // there is none.
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = findAdView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
