/* Stand-in for the StartApp SDK's StartAppSDK: init binds the developer and app ids (logged under the tag "StartApp"). */
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {
    public static void init(Activity activity, String developerId, String appId, boolean returnAdsEnabled) {
        Log.d(StartAppAd.TAG, "init " + developerId + "/" + appId + ", return ads " + returnAdsEnabled);
    }
}
