/* Stand-in for the Facebook SDK v4's AppInviteDialog: show starts Facebook's app-invite activity for result; the
   result comes back through the activity's CallbackManager. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;

public class AppInviteDialog {
    public static void show(Activity activity) {
        activity.startActivityForResult(new Intent(ShareDialog.PLATFORM_ACTIVITY),
                CallbackManager.APP_INVITE_REQUEST_CODE);
    }
}
