package com.dalrodex.iap;

import android.content.Intent;

import com.dalrodex.iap_utils.IPurchaseEventHandler;
import com.dalrodex.iap_utils.PurchaseEventHandler;

/**
 * Hands every activity result to the app's purchase tracking. The callers (AdsLifeCycle and the ad
 * adapters' onActivityResult) are hand-woven, so the advice is called directly through aspectOf().
 */
public class AndroidRemoteLoggerAspect {

    private static final AndroidRemoteLoggerAspect INSTANCE = new AndroidRemoteLoggerAspect();

    // One handler for the app: DalrodexStartup registers its listener, the app's billing code
    // reports the buy intent and its start to it.
    private final PurchaseEventHandler mPurchaseEventHandler = new PurchaseEventHandler();

    public static AndroidRemoteLoggerAspect aspectOf() {
        return INSTANCE;
    }

    public IPurchaseEventHandler getPurchaseEventHandler() {
        return mPurchaseEventHandler;
    }

    public void adviceOnActivityResult(int requestCode, int resultCode, Intent data) {
        mPurchaseEventHandler.handleActivityResult(requestCode, resultCode, data);
    }
}
