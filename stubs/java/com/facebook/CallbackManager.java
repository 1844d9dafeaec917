/* Stand-in for the Facebook SDK v4's CallbackManager (and its Factory): the activity hands it its results, and
   the results of the share and app-invite dialogs (started for result with the request codes below, as the
   SDK's CallbackManagerImpl numbers them) go on to ShareInternalUtility.handleActivityResult. */
package com.facebook;

import android.content.Intent;

import com.facebook.share.internal.ShareInternalUtility;

public class CallbackManager {
    public static final int SHARE_REQUEST_CODE = 0xface + 1;
    public static final int APP_INVITE_REQUEST_CODE = 0xface + 7;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Returns true when the result belonged to a Facebook dialog. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHARE_REQUEST_CODE || requestCode == APP_INVITE_REQUEST_CODE) {
            return ShareInternalUtility.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }
}
