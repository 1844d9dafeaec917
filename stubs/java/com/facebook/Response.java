/* Stand-in for the Facebook SDK v3's Response: the request it answers, its graph object or its error. */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final Request mRequest;
    private final GraphObject mGraphObject;
    private final FacebookRequestError mError;

    Response(Request request, GraphObject graphObject, FacebookRequestError error) {
        mRequest = request;
        mGraphObject = graphObject;
        mError = error;
    }

    public Request getRequest() {
        return mRequest;
    }

    public GraphObject getGraphObject() {
        return mGraphObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
