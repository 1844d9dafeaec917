package com.dalrodex.adience;

import android.app.Application;
import android.content.Context;

import com.adience.sdk.EventTracker;
import com.adience.sdk.SdkAgent;
import com.adience.sdk.SdkService;
import com.dalrodex.iap_utils.Transaction;
import com.dalrodex.utils.L;

/**
 * A wrapper class for Adience.
 * Prevent the SDK from crashing in case of a real crash or even just in case the SDK was not properly initialized.
 */
public class AdienceWrapper {

    private static volatile AdienceWrapper sInstance;
    private static final String TAG = AdienceWrapper.class.getSimpleName();
    private static Object sLockObject = new Object();
    private EventTracker mEventTracker;

    /**
     * Any exception from getEventTracker() is logged and swallowed. mEventTracker then stays null,
     * and sendRevenueEvent() returns false without calling the SDK.
     */
    private AdienceWrapper() {
        try {
            mEventTracker = SdkAgent.getEventTracker();
        } catch (Exception e) {
            L.e("Unable to intialize Adience");
        }
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each building an instance.
     */
    public static AdienceWrapper getInstance() {
        if (sInstance == null) {
            synchronized (sLockObject) {
                if (sInstance == null) {
                    sInstance = new AdienceWrapper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Calls SdkService.isServiceProcess() in a safe manner, preventing app crashes
     * @return the result of SdkService.isServiceProcess(), or false if the call failed
     */
    public boolean isServiceProcess(Application app) {
        boolean res = false;
        try {
            res =  SdkService.isServiceProcess(app);
        } catch (Exception e){
            L.w("isServiceProcess() crashed with exception - returning default value");
        }
        return res;
    }

    /**
     * Calls SdkAgent.appStopped() in a safe manner, preventing app crashes
     *
     * @param context
     */
    public void onDestroy(Context context) {
        try {
            SdkAgent.appStopped(context);
        } catch (Exception e) {
        }
    }

    /**
     * Calls SdkAgent.appStarted() in a safe manner, preventing app crashes
     * @param context
     */
    public void onCreate(Context context) {
        try {
            SdkAgent.appStarted(context);
        } catch (Exception e) {
        }
    }

    public boolean sendRevenueEvent(Transaction transaction) {
        boolean sent = false;
        if (!eventTrackerInitialized()) {
            L.w("AdienceWrapper.sendRevenueEvent() falied since the class was not initialized successfully");
        } else {
            // Starts at 0, so if parsing throws, the failure log prints a price of 0.
            float price = 0;
            try {
                // The amount arrives as a string in millionths. For example, "2990000" becomes
                // 2.99. A null or non-numeric amount throws, so sent stays false.
                price = Float.parseFloat(transaction.getPriceAmount()) / 1000000f;
                mEventTracker.sendRevenueEvent(transaction.getCurrency(), price, transaction.getProductId());
                L.d("invoked eventTracker.sendRevenueEvent(%s, %f, %s)", transaction.getCurrency(), price, transaction.getProductId());
                sent = true;
            } catch (Exception e) {
                // Building the log line reads the transaction again and can throw a second time,
                // for example on a null transaction. Hence the nested catch.
                try {
                    L.w("%s Got an exception for (transaction id: %s, price: %f, getProductId: %s)", TAG, transaction.getTransactionId(), price, transaction.getProductId());
                } catch (Exception e1) {
                    L.w("AdienceWrapper.sendRevenueEvent() falied and log print failed as well");
                }
            }
        }
        return sent;
    }

    private boolean eventTrackerInitialized() {
        return mEventTracker != null;
    }
}
