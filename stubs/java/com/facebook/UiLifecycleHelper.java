/* Stand-in for the Facebook SDK v3's UiLifecycleHelper: takes the activity result of a FacebookDialog, which
   the dialog started with FacebookDialog.REQUEST_CODE. */
package com.facebook;

import android.content.Intent;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    /** Returns true when the result belonged to a FacebookDialog. */
    public boolean handleFacebookDialogActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == FacebookDialog.REQUEST_CODE;
    }
}
