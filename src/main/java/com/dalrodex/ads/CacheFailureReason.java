package com.dalrodex.ads;

/**
 * Why an ad could not be cached. The code is what the adapters pass; toString() names it in the
 * caching reports.
 */
public class CacheFailureReason {

    public static final int UNKNOWN = 0;
    public static final int NO_FILL = 1;
    public static final int INVALID_REQUEST = 2;
    public static final int NO_CONNECTION = 4;
    public static final int ALREADY_CACHED = 5;

    private final int mReason;

    public CacheFailureReason(int reason) {
        mReason = reason;
    }

    public int getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        switch (mReason) {
            case NO_FILL:
                return "NoFill";
            case INVALID_REQUEST:
                return "InvalidRequest";
            case NO_CONNECTION:
                return "NoConnection";
            case ALREADY_CACHED:
                return "AlreadyCached";
            default:
                return "Unknown";
        }
    }
}
