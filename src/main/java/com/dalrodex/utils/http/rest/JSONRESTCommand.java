/*
 * Builds one HTTP call at execute time from state set earlier: setRequest must be called first,
 * and headers from appendHeader are sent in insertion order. The method name picks both the
 * HttpUtils request type and whether a body goes out: GET sends none, while every other method
 * sends the request's key/values as a JSON object.
 */
package com.dalrodex.utils.http.rest;

import com.dalrodex.utils.HttpUtils;
import com.dalrodex.utils.L;
import com.dalrodex.utils.http.RequestType;
import com.dalrodex.utils.http.rest.data.request.APIRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A REST call with a json body (the request's key/values) and a json answer. The url is the
 * server url followed by the request type's path filled with the request's path ids.
 */
public class JSONRESTCommand implements IRESTCommand<JSONObject> {

    /**
     * HTTP methods by RequestType.methodType.
     */
    private static final String[] HTTP_METHODS = {"GET", "PUT", "POST", "DELETE"};
    private static final int TIMEOUT_MS = 15000;

    private RequestType mRequestType;
    private String mAppID;
    private String mWebServerUrl;
    private APIRequest mRequest;
    private Map<String, Object> mHeaders = new LinkedHashMap<String, Object>();

    public JSONRESTCommand(RequestType requestType, String appID, String webServerUrl) {
        mRequestType = requestType;
        mAppID = appID;
        mWebServerUrl = webServerUrl;
    }

    public void setRequest(APIRequest request) {
        mRequest = request;
    }

    public void appendHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public JSONObject execute() throws IOException {
        // methodType indexes HTTP_METHODS, so 2 gives POST; a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        String method = HTTP_METHODS[mRequestType.methodType];
        String url = mWebServerUrl + mRequestType.generatePath(mRequest.getPathIds());
        String body = new JSONObject(mRequest.getKeyValues()).toString();
        L.d("API: %s %s for %s, body %s", method, url, mAppID, body);

        HttpUtils.HttpDownloadResult<String> result = HttpUtils.downloadDataAsString(url, null,
                HttpUtils.HttpRequestType.valueOf(method), null, mHeaders, null, "GET".equals(method) ? null : body,
                TIMEOUT_MS);
        if (result == null) {
            throw new IOException("no answer from " + url);
        }
        // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 404 gives 4 and
        // throws.
        if (result.getStatusCode() / 100 != 2) {
            throw new IOException("HTTP " + result.getStatusCode() + " from " + url);
        }
        String answer = result.getResult();
        try {
            // An empty or missing body counts as success with an empty JSONObject, so parsers then
            // see no keys.
            return answer == null || answer.isEmpty() ? new JSONObject() : new JSONObject(answer);
        } catch (JSONException e) {
            // The cause is kept so logs show where parsing failed.
            throw new IOException("the answer of " + url + " is not json", e);
        }
    }
}
