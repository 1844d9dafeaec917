/* Stand-in for the Facebook SDK v4's GraphResponse: the request it answers, its JSON body or its error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest mRequest;
    private final JSONObject mJSONObject;
    private final FacebookRequestError mError;

    GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
        mRequest = request;
        mJSONObject = jsonObject;
        mError = error;
    }

    public GraphRequest getRequest() {
        return mRequest;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
