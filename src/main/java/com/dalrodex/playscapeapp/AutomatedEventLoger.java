/*
 * Forwards in-app purchase status changes to analytics. Each Transaction passed to
 * onIAPEventHandle is sorted by status and sent to the Facebook app events logger, to native
 * methods in the dalrodex_pubkit library, and on success also to Adience. The static block loads
 * that library when the class initializes, before any native method can run.
 */
package com.dalrodex.playscapeapp;

import android.content.Context;

import com.dalrodex.adience.AdienceWrapper;
import com.dalrodex.facebook.FacebookWrapper;
import com.dalrodex.iap_utils.IPurchaseEventHandler;
import com.dalrodex.iap_utils.Transaction;
import com.dalrodex.utils.L;

import norrolio.common.logger.AndroidRemoteLogger;

public class AutomatedEventLoger implements IPurchaseEventHandler.IPurchaseEventListener {

    static {
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize, so no instance can be built.
        System.loadLibrary("dalrodex_pubkit");
    }

    private static final String TAG = AutomatedEventLoger.class.getSimpleName();

    public AutomatedEventLoger(Context context) {
        FacebookWrapper.initAppEventsLogger(context);
    }

    @Override
    public void onIAPEventHandle(Transaction transaction) {
        L.d(TAG+"onIAPEventHandle: "+transaction.getStatus());
        // Only STARTED and SUCCESS reach Facebook. CANCELLED and FAILED go to native logging
        // alone, and any other status is ignored.
        switch (transaction.getStatus()) {
            case STARTED:
                FacebookWrapper.logEvent("EVENT_NAME_INITIATED_CHECKOUT", transaction);
                logPurchaseStarted(transaction.getProductId(), transaction.getFreedomUsed());
                break;
            case SUCCESS:
                FacebookWrapper.logEvent("EVENT_NAME_PURCHASED", transaction);
                // The native transactionId parameter receives the order id, while the Adience
                // failure entry below uses getTransactionId.
                logPurchaseSuccess(
                        transaction.getProductId(),
                        transaction.getPrice(),
                        transaction.getPriceAmount(),
                        transaction.getCurrency(),
                        transaction.getCurrencyTimestamp(),
                        transaction.getOrderId(),
                        transaction.getFreedomUsed());
                sendReportToAdience(transaction);
                break;
            case CANCELLED:
                logPurchaseCancelled(transaction.getProductId(), transaction.getFreedomUsed());
                break;
            case FAILED:
                logPurchaseFailed(transaction.getProductId(), transaction.getLogInfo(), transaction.getFreedomUsed());
                break;
            default:
                break;
        }
    }

    public native void logPurchaseSuccess(String productId, String price, String priceAmount, String currency, long currencyTimestamp, String transactionId, boolean freedomUsed);
    public native void logPurchaseFailed(String productId, String logInfo, boolean freedomUsed);
    public native void logPurchaseStarted(String productId, boolean freedomUsed);
    public native void logPurchaseCancelled(String productId, boolean freedomUsed);

    private void sendReportToAdience(Transaction transaction) {
        boolean isSent = AdienceWrapper.getInstance().sendRevenueEvent(transaction);
        // There is no retry: a false result from sendRevenueEvent leaves a single analytics entry
        // naming the transaction id.
        if (!isSent) {
            // if report send to Adience was not succesful - send to log
            AndroidRemoteLogger.getInstance().logAnalytics("Adience/RerportFailure/" +
                    "TransactoinID=" + transaction.getTransactionId());
        }
    }
}
