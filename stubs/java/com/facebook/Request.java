/* Stand-in for the Facebook SDK v3's Request: a graph path, method and parameters in a Session. executeAsync
   answers on the main thread through the request's Callback, with what the Graph API stand-in (GraphApi) answers
   for the session's user. The app's callback runs from a Callback of the SDK, so the SDK's woven onCompleted sees
   every answer. */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Request {
    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters != null ? new Bundle(parameters) : new Bundle();
        mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        mCallback = new AppCallback(callback);
    }

    /** Tests only: the next request executed is answered with this error. */
    public static void failNext(String errorMessage) {
        GraphApi.failNext(errorMessage);
    }

    public String getGraphPath() {
        return mGraphPath;
    }

    public HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public RequestAsyncTask executeAsync() {
        Object answer = GraphApi.answer(mSession != null ? mSession.getUserId() : null, mGraphPath, mHttpMethod, mParameters);
        Response response = answer instanceof FacebookRequestError
                ? new Response(this, null, (FacebookRequestError) answer)
                : new Response(this, new GraphObject((JSONObject) answer), null);
        RequestAsyncTask task = new RequestAsyncTask(mCallback, response);
        task.execute();
        return task;
    }

    private static class AppCallback implements Callback {
        private final Callback mAppCallback;

        AppCallback(Callback appCallback) {
            mAppCallback = appCallback;
        }

        @Override
        public void onCompleted(Response response) {
            if (mAppCallback != null) {
                mAppCallback.onCompleted(response);
            }
        }
    }
}
