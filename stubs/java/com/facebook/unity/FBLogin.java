/* Stand-in for the Facebook Unity plugin's FBLogin: finalizeLogin ends a login; with an open session it asks the
   graph for "me" and passes the user id and token to the game (logged here, as there is no Unity player). */
package com.facebook.unity;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class FBLogin {
    private static final String TAG = "FBLogin";

    public static void finalizeLogin(final Session session) {
        if (!session.isOpened()) {
            Log.d(TAG, "OnLoginComplete cancelled");
            return;
        }
        new Request(session, "me", null, null, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Log.d(TAG, "OnLoginComplete " + response.getGraphObject().getInnerJSONObject().optString("id") + " "
                        + session.getAccessToken());
            }
        }).executeAsync();
    }
}
