/* Stand-in for the Facebook SDK v4's ShareDialog: show starts Facebook's share activity for result with the
   content (an Open Graph action: its type, properties and preview property); the activity's result comes back
   through the activity's CallbackManager. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareOpenGraphContent;

public class ShareDialog {
    static final String PLATFORM_ACTIVITY = "com.facebook.platform.PLATFORM_ACTIVITY";

    public static void show(Activity activity, ShareContent content) {
        Intent intent = new Intent(PLATFORM_ACTIVITY);
        if (content instanceof ShareOpenGraphContent) {
            ShareOpenGraphContent openGraphContent = (ShareOpenGraphContent) content;
            intent.putExtra("ACTION_TYPE", openGraphContent.getAction().getActionType());
            intent.putExtra("ACTION", openGraphContent.getAction().getBundle());
            intent.putExtra("PREVIEW_PROPERTY_NAME", openGraphContent.getPreviewPropertyName());
        }
        activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
    }
}
