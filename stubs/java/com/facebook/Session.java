/* Stand-in for the Facebook SDK v3's Session (sign-in is not rebuilt): openForRead opens it at once with a new
   access token; closeAndClearTokenInformation closes it and forgets the token. */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class Session {
    private String mAccessToken;

    public Session(Context context) {
    }

    public void openForRead(List<String> permissions) {
        Log.d("Session", "openForRead " + permissions);
        mAccessToken = UUID.randomUUID().toString();
    }

    public boolean isOpened() {
        return mAccessToken != null;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
    }
}
