/* Stand-in for the Facebook SDK v4's GraphRequestAsyncTask: delivers a request's response to its callback on the
   main thread. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestAsyncTask {
    private final GraphRequest.Callback mCallback;
    private final GraphResponse mResponse;

    GraphRequestAsyncTask(GraphRequest.Callback callback, GraphResponse response) {
        mCallback = callback;
        mResponse = response;
    }

    void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(mResponse);
            }
        });
    }
}
