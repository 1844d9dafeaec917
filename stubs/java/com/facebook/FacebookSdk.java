/* Stand-in for the Facebook SDK v4's FacebookSdk: sdkInitialize, which FacebookWrapper calls by reflection,
   only logs, as nothing in the stand-ins needs setting up. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
