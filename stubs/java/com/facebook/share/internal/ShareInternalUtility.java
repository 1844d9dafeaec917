/* Stand-in for the Facebook SDK v4's ShareInternalUtility: the end of a share or app-invite dialog's activity
   result, and the error report to a share callback. */
package com.facebook.share.internal;

import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public final class ShareInternalUtility {
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ShareInternalUtility", "dialog result " + requestCode + " " + resultCode);
        return true;
    }

    public static void invokeCallbackWithError(FacebookCallback<?> callback, String message) {
        if (callback != null) {
            callback.onError(new FacebookException(message));
        }
    }
}
