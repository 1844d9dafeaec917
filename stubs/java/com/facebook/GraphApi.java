/* Stand-in for the Facebook Graph API server, shared by the v3 Request and v4 GraphRequest stand-ins: each request
   is answered from its path, method and parameters and from the app requests sent before, as the real API answers
   the paths that the SDK's tracking and the game use. Requests need a signed-in user ("me"). App requests are kept
   with their sender and recipients; a recipient sees one as "<request id>_<recipient id>". A test may make the next
   request fail (failNext). */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GraphApi {
    private static final Map<String, AppRequest> sAppRequests = new LinkedHashMap<String, AppRequest>();
    private static long sLastId = 100000;
    private static String sFailNext;

    private static final class AppRequest {
        final String mSender;
        final List<String> mRecipients;

        AppRequest(String sender, List<String> recipients) {
            mSender = sender;
            mRecipients = new ArrayList<String>(recipients);
        }
    }

    private GraphApi() {
    }

    static synchronized void failNext(String errorMessage) {
        sFailNext = errorMessage;
    }

    /** The JSON answer to a request of the signed-in user (null if none), or the FacebookRequestError it gets. */
    static synchronized Object answer(String userId, String graphPath, HttpMethod method, Bundle parameters) {
        if (sFailNext != null || userId == null) {
            FacebookRequestError error = new FacebookRequestError(sFailNext != null ? sFailNext
                    : "An active access token must be used to query information about the current user.");
            sFailNext = null;
            return error;
        }
        String[] path = graphPath.split("/");
        String user = "me".equals(path[0]) ? userId : path[0];
        try {
            if (path.length == 1) {
                return "me".equals(path[0]) ? new JSONObject().put("id", userId) : requestDetails(path[0]);
            } else if ("apprequests".equals(path[1])) {
                return method == HttpMethod.POST ? sendAppRequest(userId, parameters) : listAppRequests(user);
            } else if (method == HttpMethod.POST) {
                return "scores".equals(path[1]) ? new JSONObject().put("success", true)
                        : new JSONObject().put("id", user + "_" + ++sLastId);
            }
            return new JSONObject().put("data", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object sendAppRequest(String sender, Bundle parameters) throws JSONException {
        ArrayList<String> to = parameters.containsKey("to") ? parameters.getStringArrayList("to")
                : parameters.getStringArrayList("ids");
        if (to == null || to.isEmpty()) {
            return new FacebookRequestError("(#100) Param to must be non-empty");
        }
        String id = String.valueOf(++sLastId);
        sAppRequests.put(id, new AppRequest(sender, to));
        return new JSONObject().put("request", id).put("to", new JSONArray(to));
    }

    private static JSONObject listAppRequests(String recipient) throws JSONException {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, AppRequest> request : sAppRequests.entrySet()) {
            if (request.getValue().mRecipients.contains(recipient)) {
                data.put(new JSONObject().put("id", request.getKey() + "_" + recipient)
                        .put("from", request.getValue().mSender));
            }
        }
        return new JSONObject().put("data", data);
    }

    private static Object requestDetails(String id) throws JSONException {
        String[] parts = id.split("_");
        AppRequest request = sAppRequests.get(parts[0]);
        if (request == null || parts.length > 1 && !request.mRecipients.contains(parts[1])) {
            return new FacebookRequestError("Unsupported get request. Object with ID '" + id + "' does not exist");
        }
        return new JSONObject().put("id", id).put("from", request.mSender);
    }
}
