/* Stand-in for the Facebook SDK v3's RequestAsyncTask: delivers a request's response to its callback on the main
   thread. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
    private final Request.Callback mCallback;
    private final Response mResponse;

    RequestAsyncTask(Request.Callback callback, Response response) {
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
