/* Stand-in for the Facebook SDK's FacebookException (v3 and v4): a failed Facebook operation. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
