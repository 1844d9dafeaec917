/*
 * Holds the reply to a tag request, which Gson fills from the JSON "success" and "message" fields
 * for getStatus and getErrorMessage to report.
 */
package com.dalrodex.services.opt;

import com.google.gson.annotations.SerializedName;

public class TagResponse {
    @SerializedName(KEY_SUCCESS)
    private boolean mSuccess;

    @SerializedName(KEY_ERROR)
    private String mError = "";

    public static final String KEY_SUCCESS = "success";
    public static final String KEY_ERROR = "message";

    public boolean getStatus() {
        return mSuccess;
    }

    public String getErrorMessage() {
        return mError;
    }

    @Override
    public String toString() {
        return "TagResponse{" +
                "success=" + mSuccess +
                ", error='" + mError + '\'' +
                '}';
    }
}
