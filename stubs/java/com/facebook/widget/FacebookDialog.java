/* Stand-in for the Facebook SDK v3's FacebookDialog (a share dialog): present starts Facebook's share activity
   for result with REQUEST_CODE; the app hands the result to UiLifecycleHelper. */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;

public class FacebookDialog {
    public static final int REQUEST_CODE = 0xfacf;

    private final Activity mActivity;

    public FacebookDialog(Activity activity) {
        mActivity = activity;
    }

    public void present() {
        mActivity.startActivityForResult(new Intent("com.facebook.platform.PLATFORM_ACTIVITY"), REQUEST_CODE);
    }
}
