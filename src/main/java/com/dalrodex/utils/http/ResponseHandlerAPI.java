/*
 * Ends the answer path. A parsed Response is logged at debug through its toString, a JSONException
 * is logged with the raw body, and onError only logs; nothing is returned or passed on.
 */
package com.dalrodex.utils.http;

import com.dalrodex.utils.L;
import com.dalrodex.utils.http.rest.data.response.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses each answer with its request type's parsing module and logs the outcome.
 */
public class ResponseHandlerAPI {

    public void onResponse(RequestType requestType, JSONObject json) {
        try {
            Response response = requestType.parsingModule.parse(json);
            L.d("API: %s answered %s", requestType, response);
        } catch (JSONException e) {
            L.e(e, "API: %s answered an unexpected body %s", requestType, json);
        }
    }

    public void onError(RequestType requestType, Exception error) {
        L.e(error, "API: %s failed", requestType);
    }
}
