package com.dalrodex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP over HttpURLConnection. Call it off the main thread.
 */
public class HttpUtils {

    public enum HttpRequestType {
        GET, POST, PUT, DELETE
    }

    public static class HttpDownloadResult<T> {
        private final T mResult;
        private final int mStatusCode;

        HttpDownloadResult(T result, int statusCode) {
            mResult = result;
            mStatusCode = statusCode;
        }

        /**
         * The response body, also for error statuses (servers explain failures in it).
         */
        public T getResult() {
            return mResult;
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }

    /**
     * Sends one request and reads the whole reply as text.
     *
     * @param urlParams  added to the url as an encoded query, may be null
     * @param postParams sent form-encoded when there is no body, may be null
     * @param headers    request headers (values through toString), may be null
     * @param charset    of the body sent and the reply read; null means UTF-8
     * @param body       request body, may be null
     * @return the reply, or null when no reply could be read (no connection, timeout)
     */
    public static HttpDownloadResult<String> downloadDataAsString(String url, Map<String, String> urlParams,
            HttpRequestType requestType, Map<String, String> postParams, Map<String, Object> headers,
            String charset, String body, int timeoutMs) {
        Charset cs = charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8;
        HttpURLConnection connection = null;
        try {
            if (urlParams != null && !urlParams.isEmpty()) {
                url = url + (url.contains("?") ? "&" : "?") + encode(urlParams, cs);
            }
            if (body == null && postParams != null) {
                body = encode(postParams, cs);
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(requestType.name());
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (headers != null) {
                for (Map.Entry<String, Object> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes(cs));
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpDownloadResult<String>(in != null ? readAll(in, cs) : null, status);
        } catch (IOException e) {
            L.e(e, "%s %s failed", requestType, url);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params, Charset cs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), cs.name())).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), cs.name()));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in, Charset cs) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), cs);
        } finally {
            in.close();
        }
    }
}
