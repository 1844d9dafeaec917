package com.dalrodex.utils.http.rest.data.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the json answer of a request type into its Response.
 */
public interface APIParsingModule<T extends Response> {

    T parse(JSONObject json) throws JSONException;
}
