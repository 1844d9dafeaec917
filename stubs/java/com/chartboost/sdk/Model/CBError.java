/* Stand-in for the Chartboost SDK's CBError: holder of the impression and click error kinds. */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND, INTERNET_UNAVAILABLE
    }

    public enum CBClickError {
    }
}
