/* Stand-in for the Millennial Media SDK's MMException: an ad failure with its numeric code. */
package com.millennialmedia.android;

public class MMException extends Exception {
    /** display() with no fetched ad. */
    static final int DISPLAY_AD_NOT_READY = 20;
    private final int mCode;

    public MMException(int code) {
        super("Millennial Media error " + code);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
