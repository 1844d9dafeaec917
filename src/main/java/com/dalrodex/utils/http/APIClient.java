/*
 * Requests pass three steps. request rejects any APIRequest carrying build errors, turns the rest
 * into a JSON command through CommandsAPIFactory on the caller's thread, then runs it with the
 * HttpRESTFactory on AsyncTask's thread pool. The outcome is posted to a Handler on the builder's
 * looper, which is the main looper unless setHandleLoop changed it, so ResponseHandlerAPI runs
 * there and never on the pool thread.
 */
package com.dalrodex.utils.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dalrodex.utils.L;
import com.dalrodex.utils.http.rest.CommandsAPIFactory;
import com.dalrodex.utils.http.rest.HttpRESTFactory;
import com.dalrodex.utils.http.rest.IRESTCommand;
import com.dalrodex.utils.http.rest.data.request.APIRequest;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends each request on a background thread and hands the answer (or the failure) to the
 * ResponseHandlerAPI on the handler's looper. A request that holds invalid data is not sent.
 */
public class APIClient implements IClient {

    private Context mContext;
    private HttpRESTFactory mRESTFactory;
    private ResponseHandlerAPI mResponseHandler;
    private Handler mHandler;
    private CommandsAPIFactory mCommandsFactory;

    private APIClient(Builder builder) {
        mContext = builder.mContext;
        mRESTFactory = builder.mRESTFactory;
        mResponseHandler = builder.mResponseHandler;
        mHandler = new Handler(builder.mLooper);
        mCommandsFactory = new CommandsAPIFactory(builder.mAPISetting);
    }

    @Override
    public void request(final RequestType requestType, APIRequest apiRequest) {
        // A rejected request is only logged, and the response handler hears nothing about it.
        if (!apiRequest.getErrors().isEmpty()) {
            L.e("API: %s is not sent, it holds invalid data: %s", requestType, apiRequest.getErrors());
            return;
        }
        // The app id passed to the command is the package name.
        final IRESTCommand<JSONObject> command = mCommandsFactory.createCommand(mContext.getPackageName(),
                requestType, apiRequest);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this pool thread; HttpRESTFactory throws IOException at once when
                    // offline, which lands in onError below.
                    final JSONObject result = mRESTFactory.execute(command);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mResponseHandler.onResponse(requestType, result);
                        }
                    });
                } catch (final IOException e) {
                    // Each sent request gets one posted callback, onResponse or onError, never
                    // both.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mResponseHandler.onError(requestType, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * build() checks nothing. request uses the REST factory and response handler from
     * setRESTSettings, and the command factory is made from the setting given to setAPISetting.
     */
    public static class Builder {

        private Context mContext;
        private HttpRESTFactory mRESTFactory;
        private ResponseHandlerAPI mResponseHandler;
        private Looper mLooper = Looper.getMainLooper();
        private IClientSetting mAPISetting;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setRESTSettings(HttpRESTFactory restFactory, ResponseHandlerAPI responseHandler) {
            mRESTFactory = restFactory;
            mResponseHandler = responseHandler;
            return this;
        }

        public Builder setHandleLoop(Looper looper) {
            mLooper = looper;
            return this;
        }

        public Builder setAPISetting(IClientSetting setting) {
            mAPISetting = setting;
            return this;
        }

        public APIClient build() {
            return new APIClient(this);
        }
    }
}
