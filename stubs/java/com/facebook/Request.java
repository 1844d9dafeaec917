/* Stand-in for the Facebook SDK v3's Request: a graph path, method and parameters in a Session. executeAsync
   answers on the main thread through the request's Callback. There is no Graph API server: a request is answered
   with what a test queued (answerNext: a JSON body, failNext: an error), else with an empty JSON object. The
   app's callback runs from a Callback of the SDK, so the SDK's woven onCompleted sees every answer. */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

import java.util.LinkedList;

public class Request {
    private static final LinkedList<Object> sAnswers = new LinkedList<Object>();

    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mGraphPath = graphPath;
        mParameters = parameters != null ? new Bundle(parameters) : new Bundle();
        mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        mCallback = new AppCallback(callback);
    }

    /** Tests only: the answer to the next request executed. */
    public static void answerNext(JSONObject json) {
        sAnswers.add(json);
    }

    /** Tests only: the next request executed is answered with this error. */
    public static void failNext(String errorMessage) {
        sAnswers.add(new FacebookRequestError(errorMessage));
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
        Object answer = sAnswers.poll();
        Response response = answer instanceof FacebookRequestError
                ? new Response(this, null, (FacebookRequestError) answer)
                : new Response(this, new GraphObject(answer != null ? (JSONObject) answer : new JSONObject()), null);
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
