/* Stand-in for the Facebook Unity plugin's FB: AppRequest shows an app-request WebDialog with the parameters of
   the game's JSON (each field as a string) and passes the dialog's answer to the game (logged here, as there is
   no Unity player). */
package com.facebook.unity;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class FB {
    private static final String TAG = "FB";

    public static void AppRequest(String params) {
        Bundle parameters = new Bundle();
        try {
            JSONObject json = new JSONObject(params);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                parameters.putString(key, json.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "AppRequest: bad parameters " + params);
            return;
        }
        new WebDialog("apprequests", parameters, new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                Log.d(TAG, "OnAppRequestsComplete " + (error != null ? error.getMessage() : values));
            }
        }).show();
    }
}
