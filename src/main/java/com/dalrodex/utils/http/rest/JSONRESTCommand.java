package com.dalrodex.utils.http.rest;

import com.dalrodex.utils.L;
import com.dalrodex.utils.http.RequestType;
import com.dalrodex.utils.http.rest.data.request.APIRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
    private Map<String, String> mHeaders = new LinkedHashMap<String, String>();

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
        String method = HTTP_METHODS[mRequestType.methodType];
        String url = mWebServerUrl + mRequestType.generatePath(mRequest.getPathIds());
        String body = new JSONObject(mRequest.getKeyValues()).toString();
        L.d("API: %s %s for %s, body %s", method, url, mAppID, body);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!"GET".equals(method)) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            String answer = readAll(connection.getInputStream());
            return answer.isEmpty() ? new JSONObject() : new JSONObject(answer);
        } catch (JSONException e) {
            throw new IOException("the answer of " + url + " is not json", e);
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
