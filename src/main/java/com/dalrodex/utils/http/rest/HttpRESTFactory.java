package com.dalrodex.utils.http.rest;

import android.content.Context;

import com.dalrodex.utils.AndroidUtils;

import java.io.IOException;

/**
 * Runs REST commands over the device's connection.
 */
public class HttpRESTFactory {

    private Context mContext;

    public HttpRESTFactory(Context context) {
        mContext = context;
    }

    /**
     * Runs the command on the calling thread. Without a connection it fails at once.
     */
    public <T> T execute(IRESTCommand<T> command) throws IOException {
        if (!AndroidUtils.isConnected(mContext)) {
            throw new IOException("no network connection");
        }
        return command.execute();
    }
}
