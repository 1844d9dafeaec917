/*
 * Only PARSER creates instances, as the constructor is private; toString spells out both fields
 * for logs.
 */
package com.dalrodex.utils.http.rest.data.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a GCM registration: {"success": boolean, "message": String}.
 */
public class GCMRegister extends Response {

    public static final APIParsingModule<GCMRegister> PARSER = new APIParsingModule<GCMRegister>() {
        @Override
        public GCMRegister parse(JSONObject json) throws JSONException {
            // getBoolean throws JSONException when success is absent or cannot be read as a
            // boolean, while a missing message becomes an empty string.
            return new GCMRegister(json.getBoolean("success"), json.optString("message"));
        }
    };

    private boolean mSuccess;
    private String mMessage;

    private GCMRegister(boolean success, String message) {
        mSuccess = success;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "GCMRegister{success=" + mSuccess + ", message=" + mMessage + "}";
    }
}
