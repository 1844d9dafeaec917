/* Stand-in for cocos2d-x's plugin-x ShareFacebook (its Facebook share plugin): appRequest shows an app-request
   WebDialog with the fields of the game's JSON as string parameters and passes the answer to the game (logged
   here, as there is no cocos2d-x engine). */
package org.cocos2dx.plugin;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class ShareFacebook {
    private static final String TAG = "ShareFacebook";

    public void appRequest(JSONObject info) {
        Bundle parameters = new Bundle();
        try {
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                parameters.putString(key, info.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "appRequest: bad parameters " + info);
            return;
        }
        new WebDialog("apprequests", parameters, new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                Log.d(TAG, "appRequest result " + (error != null ? error.getMessage() : values));
            }
        }).show();
    }
}
