/* Stand-in for the Facebook SDK v4's GraphRequest: a graph path, method and parameters. executeAsync answers on
   the main thread through the request's Callback, with what the Graph API stand-in (GraphApi) answers for the
   request's access token, or the current one. As the SDK wraps a request's callback in its own, the app's callback
   runs from a Callback of the SDK, so the SDK's woven onCompleted sees every answer. */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        mAccessToken = accessToken;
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

    public GraphRequestAsyncTask executeAsync() {
        AccessToken token = mAccessToken != null ? mAccessToken : AccessToken.getCurrentAccessToken();
        Object answer = GraphApi.answer(token != null ? token.getUserId() : null, mGraphPath, mHttpMethod, mParameters);
        GraphResponse response = answer instanceof FacebookRequestError
                ? new GraphResponse(this, null, (FacebookRequestError) answer)
                : new GraphResponse(this, (JSONObject) answer, null);
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(mCallback, response);
        task.execute();
        return task;
    }

    private static class AppCallback implements Callback {
        private final Callback mAppCallback;

        AppCallback(Callback appCallback) {
            mAppCallback = appCallback;
        }

        @Override
        public void onCompleted(GraphResponse response) {
            if (mAppCallback != null) {
                mAppCallback.onCompleted(response);
            }
        }
    }
}
