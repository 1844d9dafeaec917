/*
 * Maps AdMob's load error codes onto the shared CacheFailureReason codes; any code without a case
 * below, AdMob's internal error included, becomes UNKNOWN.
 */
package com.dalrodex.ads.adapters;

import com.google.android.gms.ads.AdRequest;
import com.dalrodex.ads.CacheFailureReason;

/**
 * Turns AdMob's load error codes into cache failure reasons.
 */
public class AdMobErrorTranslator {

    /**
     * Builds a new reason on each call, e.g. ERROR_CODE_NETWORK_ERROR gives a reason whose
     * toString() is "NoConnection".
     */
    public static CacheFailureReason translateErrorCode(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_NO_FILL:
                return new CacheFailureReason(CacheFailureReason.NO_FILL);
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return new CacheFailureReason(CacheFailureReason.INVALID_REQUEST);
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return new CacheFailureReason(CacheFailureReason.NO_CONNECTION);
            default:
                return new CacheFailureReason(CacheFailureReason.UNKNOWN);
        }
    }
}
