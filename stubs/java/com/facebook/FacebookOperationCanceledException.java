/* Stand-in for the Facebook SDK's FacebookOperationCanceledException (v3 and v4): an operation the user canceled. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
