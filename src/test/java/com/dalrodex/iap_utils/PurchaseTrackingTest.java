/*
 * Feeds the purchase handler taken from AndroidRemoteLoggerAspect the bundles and results that a
 * billing flow produces, and checks three records: AppEventsLogger.CALLS, NativeLog lines and
 * EventTracker.EVENTS, all cleared before each test. buy hands over a buy intent and product
 * details, reads the IntentSender kept by the handler's transaction manager, and marks it as
 * created by the app. Tests then start that sender with a request code and deliver a result under
 * the same code. A sender reported as created by another package leads to no tracking at all.
 */
package com.dalrodex.iap_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.adience.sdk.EventTracker;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.testing.NativeLog;
import com.dalrodex.utils.AppContextHolder;
import com.facebook.appevents.AppEventsLogger;

import gallatia.levels.BubblesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A purchase as the app's billing code reports it to the handler the SDK set up at start
 * (AndroidRemoteLoggerAspect), heard by AutomatedEventLoger: Facebook app events, native log, Adience.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTrackingTest {

    /**
     * Product details, where price is the display string and price_amount_micros is the amount in
     * millionths, so 990000 is 0.99.
     */
    private static final String GEMS = "{\"productId\":\"gems_100\",\"title\":\"100 gems\",\"description\":\"Gems\","
            + "\"price\":\"$0.99\",\"price_amount_micros\":\"990000\",\"price_currency_code\":\"USD\"}";
    /**
     * Purchase data for the result intent; its order id and time appear in the logPurchaseSuccess
     * line.
     */
    private static final String PAID = "{\"orderId\":\"GPA.1234\",\"productId\":\"gems_100\","
            + "\"purchaseTime\":1700000000000,\"purchaseState\":0}";
    /**
     * Event parameters as the recorded call prints them; the checkout event and the purchase event
     * carry the same set.
     */
    private static final String FB_PARAMS = "{fb_content_id=gems_100, fb_content_type=product, fb_currency=USD, fb_num_items=1}";

    private final Context context = AppContextHolder.getApplicationContext();
    /**
     * This is the same aspect singleton that one test calls directly for a result.
     */
    private final IPurchaseEventHandler handler = AndroidRemoteLoggerAspect.aspectOf().getPurchaseEventHandler();

    @Before
    public void clearRecords() {
        NativeLog.clear();
        AppEventsLogger.CALLS.clear();
        EventTracker.EVENTS.clear();
    }

    // The billing service's buy intent for gems_100 and the given product details, handed over by the app.
    private IntentSender buy(String product) {
        Bundle buyIntent = new Bundle();
        // Response code 0 together with a BUY_INTENT makes a successful buy intent; a code of 7
        // and null bundles are used below for the failure paths.
        buyIntent.putInt("RESPONSE_CODE", 0);
        buyIntent.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        Bundle details = new Bundle();
        details.putInt("RESPONSE_CODE", 0);
        details.putStringArrayList("DETAILS_LIST", new ArrayList<>(Collections.singletonList(product)));
        // Handing over the buy intent is what later lets the start and the result be tied to
        // gems_100.
        handler.handleBuyIntent(buyIntent, details, "gems_100");
        // The sender is read from the handler's private transaction manager.
        TransactionManager manager = ReflectionHelpers.getField(handler, "mTransactionManager");
        return createdBy(manager.getIntentSender(), context.getPackageName());
    }

    // On Android the system server says who created an IntentSender; Robolectric's ActivityManager
    // answers nothing, so the sender gets the answer Android would give.
    private IntentSender createdBy(IntentSender sender, String creatorPackage) {
        // The cached info gives creator lookups this package, the app's uid and the activity type
        // without a call to the ActivityManager.
        ReflectionHelpers.setField(sender, "mCachedInfo", new ActivityManager.PendingIntentInfo(creatorPackage,
                context.getApplicationInfo().uid, true, ActivityManager.INTENT_SENDER_ACTIVITY));
        return sender;
    }

    private static Intent result(int responseCode, String purchaseData) {
        // RESPONSE_CODE 0 is treated as success and 1 as a user cancel, as the logged descriptions
        // below show.
        return new Intent().putExtra("RESPONSE_CODE", responseCode)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", "signature");
    }

    @Test
    public void paidPurchaseReachesFacebookNativeAndAdience() {
        BubblesActivity activity = Robolectric.buildActivity(BubblesActivity.class).setup().get();
        // Launching the activity logs app events of its own; clearing them leaves only the
        // purchase's events.
        AppEventsLogger.CALLS.clear();

        handler.handleStartIntentSender(buy(GEMS), 1001);
        // The result goes through the activity with 1001, the same request code the sender was
        // started with.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, result(0, PAID));

        // Starting logs the initiated-checkout event and the paid result logs the purchase event;
        // 0.99 is taken from the details' "$0.99".
        assertEquals(Arrays.asList("logEvent(fb_mobile_initiated_checkout, 0.99, " + FB_PARAMS + ")",
                "logEvent(fb_mobile_purchase, 0.99, " + FB_PARAMS + ")"), AppEventsLogger.CALLS);
        assertTrue(NativeLog.lines().toString(), NativeLog.contains("AutomatedEventLoger.logPurchaseStarted(gems_100, false)"));
        assertTrue(NativeLog.lines().toString(), NativeLog.contains(
                "AutomatedEventLoger.logPurchaseSuccess(gems_100, $0.99, 990000, USD, 1700000000000, GPA.1234, false)"));
        // The revenue event carries the currency, the amount and the product id.
        assertEquals(Arrays.asList("sendRevenueEvent(USD, 0.99, gems_100)"), EventTracker.EVENTS);
    }

    @Test
    public void wholeNumberPriceIsTheEventsValue() {
        // With "$120" the value is 120.0, so a price with no decimal part still parses.
        handler.handleStartIntentSender(buy(GEMS.replace("$0.99", "$120")), 1005);

        assertEquals(Arrays.asList("logEvent(fb_mobile_initiated_checkout, 120.0, " + FB_PARAMS + ")"), AppEventsLogger.CALLS);
    }

    @Test
    public void cancelledPurchaseFailsAndReachesOnlyTheNativeLog() {
        handler.handleStartIntentSender(buy(GEMS), 1002);
        AppEventsLogger.CALLS.clear();

        // Called on the aspect directly; response code 1 is reported as "1:User Canceled".
        AndroidRemoteLoggerAspect.aspectOf().adviceOnActivityResult(1002, Activity.RESULT_CANCELED, result(1, null));

        assertTrue(NativeLog.lines().toString(), NativeLog.contains("AutomatedEventLoger.logPurchaseFailed(gems_100, 1:User Canceled, false)"));
        // A failure sends nothing to Facebook or Adience; the checkout event from the start was
        // cleared above.
        assertEquals(Collections.emptyList(), AppEventsLogger.CALLS);
        assertEquals(Collections.emptyList(), EventTracker.EVENTS);
    }

    @Test
    public void buyIntentErrorsFailAtOnceWithTheirDescription() {
        Bundle alreadyOwned = new Bundle();
        alreadyOwned.putInt("RESPONSE_CODE", 7);
        // Response code 7 is reported as "Item Already Owned".
        handler.handleBuyIntent(alreadyOwned, new Bundle(), "gems_100");
        // Null bundles fail with -1 and "Product details unavailable", under the product id that
        // was passed in.
        handler.handleBuyIntent(null, null, "coins_50");

        assertTrue(NativeLog.lines().toString(), NativeLog.contains("AutomatedEventLoger.logPurchaseFailed(gems_100, 7:Item Already Owned, false)"));
        assertTrue(NativeLog.lines().toString(), NativeLog.contains("AutomatedEventLoger.logPurchaseFailed(coins_50, -1:Product details unavailable, false)"));
    }

    @Test
    public void startFromAnotherPackagesSenderIsIgnored() {
        buy(GEMS);
        PendingIntent other = PendingIntent.getActivity(context, 1, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        // This sender is reported as created by another package, and neither its start nor the
        // result under 1003 is tracked.
        handler.handleStartIntentSender(createdBy(other.getIntentSender(), "com.example.other"), 1003);
        handler.handleActivityResult(1003, Activity.RESULT_OK, result(0, PAID));

        // Not a single AutomatedEventLoger line, not even a started one.
        assertFalse(NativeLog.lines().toString(), NativeLog.lines().stream().anyMatch(line -> line.startsWith("AutomatedEventLoger.")));
        assertEquals(Collections.emptyList(), AppEventsLogger.CALLS);
    }

    @Test
    public void purchaseWithFreedomInstalledIsFlagged() {
        PackageInfo freedom = new PackageInfo();
        freedom.packageName = "cc.madkite.freedom";
        // With this package installed, the last flag of logPurchaseStarted is expected to be true.
        shadowOf(context.getPackageManager()).installPackage(freedom);

        handler.handleStartIntentSender(buy(GEMS), 1004);

        assertTrue(NativeLog.lines().toString(), NativeLog.contains("AutomatedEventLoger.logPurchaseStarted(gems_100, true)"));
    }
}
