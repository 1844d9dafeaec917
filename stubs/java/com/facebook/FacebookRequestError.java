/* Stand-in for the Facebook SDK's FacebookRequestError (v3 and v4): the error a graph request was answered with. */
package com.facebook;

public final class FacebookRequestError {
    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
