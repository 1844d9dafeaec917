/*
 * Stand-in for Google Play services' GoogleApiClient (sign-in is not rebuilt): not connected until
 * connect() is called, which connects at once.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private boolean mConnected;

    private GoogleApiClient() {
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void connect() {
        mConnected = true;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
