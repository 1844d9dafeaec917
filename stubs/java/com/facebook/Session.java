/* Stand-in for the Facebook SDK v3's Session (sign-in is not rebuilt): openForRead opens it at once with a new
   access token for a new user id; closeAndClearTokenInformation closes it and forgets both. */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Session {
    private String mAccessToken;
    private String mUserId;

    public Session(Context context) {
    }

    public void openForRead(List<String> permissions) {
        Log.d("Session", "openForRead " + permissions);
        mAccessToken = UUID.randomUUID().toString();
        mUserId = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
    }

    public boolean isOpened() {
        return mAccessToken != null;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    // the signed-in user, for the Graph API stand-in
    String getUserId() {
        return mUserId;
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mUserId = null;
    }
}
