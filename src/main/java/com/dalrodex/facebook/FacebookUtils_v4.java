/*
 * Tracks Facebook login, share, invite and Graph API request outcomes and forwards each result to
 * FacebookUtils for reporting. Dialog results arrive as Intents. Their error data is pulled from
 * either the protocol bridge arguments or the plain extras and turned into a FacebookException,
 * which decides success or failure. Graph requests are handled in two steps: startGraphRequest
 * records in a shared static map which event a request path belongs to, and may stamp an app
 * request with a numeric data value. finishGraphRequest then looks the path up, reports the event
 * from the response and drops the entry. All state is static, so the flags and the map are shared
 * by every caller.
 */
package com.dalrodex.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.dalrodex.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils_v4 {
    private static final String TAG = FacebookUtils_v4.class.getSimpleName();

    private final static String DATA_ARGUMENT = "data";

    //****** bridge arguments
    private static final String BRIDGE_ARG_ERROR_BUNDLE = "error";
    private static final String BRIDGE_ARG_ERROR_TYPE = "error_type";
    private static final String BRIDGE_ARG_ERROR_DESCRIPTION = "error_description";

    //****** Constants for retrieving exceptions from Facebook exchange action intent
    private static final String EXTRA_PROTOCOL_BRIDGE_ARGS = "com.facebook.platform.protocol.BRIDGE_ARGS";

    private static final String STATUS_ERROR_TYPE = "com.facebook.platform.status.ERROR_TYPE";
    private static final String STATUS_ERROR_DESCRIPTION = "com.facebook.platform.status.ERROR_DESCRIPTION";
    private static final String ERROR_USER_CANCELED = "UserCanceled";

    /**
     * Prefix of the marker appended to a user id list cut down to MAX_IDS_AMOUNT_TO_REPORT
     * entries; the original count follows it.
     */
    private final static String USER_LIST_TRANCATED_X = "USER_LIST_TRANCATED_";
    private final static String UNKNOWN = "UNKNOWN";
    private static final int MAX_IDS_AMOUNT_TO_REPORT = 50;

    private static boolean sIsSilentLogin = true;
    /**
     * Set when a share dialog starts and cleared after its result is tracked; it picks share over
     * invite handling for an activity result and is passed on as the dialog flag when a share is
     * reported.
     */
    private static boolean sIsShareWithDialog = false;
    private static boolean sIsShareStarted = false;
    /**
     * Set when an invite dialog starts and cleared once trackAppInviteFinished runs.
     */
    private static boolean sIsInviteWithDialog = false;

    /**
     * Pending Graph requests keyed by graph path, filled by startGraphRequest and emptied by
     * finishGraphRequest; two requests in flight with the same path share one entry, so the first
     * response to finish consumes it.
     */
    private static HashMap<String, FacebookUtils.FacebookEvent> map = new HashMap<>();

    public static void trackLogout() {
        FacebookUtils.trackLogout();
    }

    public static void setExplicitLogin() {
        FacebookUtils.setExplicitLogin();
    }

    public static void trackLoginFinished(FacebookUtils.OperationResult result, String userId) {
        FacebookUtils.trackLoginFinished(result, userId);
    }

    public static void trackStartExplicitShare() {
        sIsShareWithDialog = true;
    }

    public static void trackStartExplicitInvite() {
        sIsInviteWithDialog = true;
    }

    //**********invite/share********//

    public static void trackHandleActivityResultFinished(Intent data) {
        // Any activity result that does not follow a share started with a dialog is handled as an
        // invite result.
        if (sIsShareWithDialog) {
            trackShareFinished(data);
        } else {
            trackAppInviteFinished(data);
        }
    }

    public static void trackAppInviteFinished(Intent data) {
        L.i(TAG + " trackAppInviteFinished");
        // An invite dialog result carries no request name, target ids or request id, so the report
        // uses UNKNOWN, an empty target and -1.
        String whichRequest = UNKNOWN;

        // A null intent, or one with no error markers, gives null error data and so no exception,
        // which is reported as sent.
        Bundle errorData = getErrorDataFromResultIntent(data);
        long requestId = -1;
        FacebookException facebookException = getExceptionFromErrorData(errorData);

        if (facebookException != null) {
            String errorMessage = facebookException.getMessage();
            L.i("logSocialRequestFailed: " + whichRequest + " $$$ " + errorMessage);
            FacebookUtils.reportSocialRequestFailed(whichRequest, errorMessage);
            L.i(TAG + " track report sent failed");
        } else {
            String whichTargetUserId = "";
            L.i("logSocialRequestSent: " + whichRequest + " $$$ " + whichTargetUserId + " $$$ " + requestId);
            FacebookUtils.reportSocialRequestSent(whichRequest, whichTargetUserId, requestId);
            L.i(TAG + " track report sent");
        }
        sIsInviteWithDialog = false;
    }


    /**
     * Reports the share as failed whenever the result intent carries error data, including a user
     * cancel, which becomes a FacebookOperationCanceledException.
     */
    public static void trackShareFinished(Intent data) {
        Bundle errorData = getErrorDataFromResultIntent(data);
        FacebookException facebookException = getExceptionFromErrorData(errorData);

        if (facebookException != null) {
            trackShareFinished(true);
        } else {
            trackShareFinished(false);
        }
        // The flag is cleared only after the report, because trackShareFinished(boolean) passes
        // its current value on as the dialog flag.
        sIsShareWithDialog = false;
    }

    /**
     * Reads the current share-dialog flag, so a share reported while no dialog share is open is
     * passed false.
     */
    public static void trackShareFinished(boolean isError) {
        FacebookUtils.trackShareFinished(isError, sIsShareWithDialog);
    }

    public static void setImplicitShareStarted(boolean isStarted) {
        sIsShareStarted = isStarted;
    }

    public static boolean isImplicitShareStarted() {
        return sIsShareStarted;
    }


    /**
     * Must be called before the request runs, so that finishGraphRequest can match the response by
     * path and, for app requests, find the data value used as the request id.
     */
    public static void startGraphRequest(GraphRequest graphRequest) {
        if (graphRequest != null) {
            addEventsIfNeed(graphRequest.getGraphPath());
            appendDataIfNeed(graphRequest);
        } else {
            L.i("graph is null");
        }
    }

    /**
     * Records the first FacebookEvent, in enum declaration order, whose path is a substring of
     * graphPath.
     */
    private static void addEventsIfNeed(String graphPath) {
        for (FacebookUtils.FacebookEvent event : FacebookUtils.FacebookEvent.values()) {
            if (graphPath.contains(event.getPath())) {
                map.put(graphPath, event);
                L.i(graphPath + " added to map. " + event.name());
                break;
            }
        }

        // Runs after the event loop and overwrites any event it set: a path holding digits, an
        // underscore and digits, such as "123_456", is recorded as SocialRequestDetails, while
        // "123" alone does not match because the underscore part is required.
        Pattern p = Pattern.compile("(\\d+(?:\\_\\d+))"); //(\d+(?:\_\d+))
        Matcher m = p.matcher(graphPath);
        if (m.find()) {
            String fbRequestId = m.group(1);
            map.put(graphPath, FacebookUtils.FacebookEvent.SocialRequestDetails);
            L.i(graphPath + " added to map. " + FacebookUtils.FacebookEvent.SocialRequestDetails.name());
        }
    }

    /**
     * Only app request paths are stamped, and only when the request has a parameter bundle.
     */
    private static void appendDataIfNeed(GraphRequest graphRequest) {
        if (graphRequest.getGraphPath().contains(FacebookUtils.FacebookEvent.AppRequests.getPath())) {
            Bundle params = graphRequest.getParameters();
            if (params != null) {
                String data = params.getString(DATA_ARGUMENT);
                if (data == null) {
                    // An existing data value is kept; otherwise the current time in milliseconds
                    // is stored, and getUniqueRequestId later parses it back as the request id,
                    // e.g. "12345" gives 12345.
                    params.putString(DATA_ARGUMENT, String.valueOf(System.currentTimeMillis()));
                }
            }
        }
    }

    /**
     * Responses whose path was never recorded by startGraphRequest are ignored.
     */
    public static void finishGraphRequest(GraphResponse graphResponse) {
        if (graphResponse != null) {
            String path = graphResponse.getRequest().getGraphPath();
            if (map.containsKey(path)) {
                FacebookUtils.FacebookEvent event = map.get(path);
                trackGraphRequestEvent(event, graphResponse);
                // Removing the entry after tracking means a repeated response for the same path is
                // not reported twice.
                map.remove(path);
            }
        } else {
            L.i("graph is null");
        }
    }

    private static void trackGraphRequestEvent(FacebookUtils.FacebookEvent event, GraphResponse graphResponse) {
        L.i("trackEvent: " + event.name() + ". graphPath: " + graphResponse.getRequest().getGraphPath());
        switch (event) {
            case Score:
                boolean isError = graphResponse.getError() != null;
                // The score is read back from the request parameter "score", a decimal string such
                // as "42".
                long score = Long.valueOf((String) graphResponse.getRequest().getParameters().get("score"));
                FacebookUtils.trackSubmitScore(!isError, score);
                break;
            case AppRequests:
                trackAppRequests(graphResponse);
                break;
            case ShareApi:
                FacebookUtils.trackShareFinished(graphResponse.getError() != null, sIsShareWithDialog);
                break;
            case SocialRequestDetails:
                // The id is the data parameter stamped in appendDataIfNeed, or -1 when it is
                // absent or not numeric.
                long requestId = getUniqueRequestId(graphResponse);
                FacebookUtils.trackRequestDetails(graphResponse.getJSONObject(), requestId);
                break;
            default:
                break;
        }
    }

    /**
     * A POST with parameters is a request being sent and is reported as sent or failed; any other
     * call, such as reading pending requests, is reported as a count of requests found.
     */
    private static void trackAppRequests(GraphResponse graphResponse) {
        L.i("trackAppRequests");
        if (isCreateRequestMethod(graphResponse)) {
            String whichRequest = getWhichRequest(graphResponse);
            L.i("whichRequest: " + whichRequest);
            if (isSuccessfulResponse(graphResponse)) {
                long requestId = getUniqueRequestId(graphResponse);
                String whichTargetUserId = getWhichTargetUserIds(graphResponse);
                L.i("logSocialRequestSent: " + whichRequest + " $$$ " + whichTargetUserId + " $$$ " + requestId);
                FacebookUtils.reportSocialRequestSent(whichRequest, whichTargetUserId, requestId);
            } else {
                String errorMessage = graphResponse.getError().getErrorMessage();
                L.i("logSocialRequestFailed: " + whichRequest + " $$$ " + errorMessage);
                FacebookUtils.reportSocialRequestFailed(whichRequest, errorMessage);
            }
        } else {
            // The count is -1 when the response has no body or no data array.
            int requestsAmount = getRequestsAmount(graphResponse);
            L.i("logSocialRequestsFound: " + requestsAmount);
            FacebookUtils.reportSocialRequestsFound(requestsAmount);
        }
    }


    private static boolean isCreateRequestMethod(GraphResponse graphResponse) {
        boolean isPostMethod = graphResponse.getRequest().getHttpMethod() == HttpMethod.POST;
        boolean hasParameters = graphResponse.getRequest().getParameters() != null;
        L.i("isCreateRequestMethod: " + (isPostMethod && hasParameters));
        return isPostMethod && hasParameters;
    }

    private static long getUniqueRequestId(GraphResponse graphResponse) {
        String idStr = graphResponse.getRequest().getParameters().getString(DATA_ARGUMENT);
        L.i("getUniqueRequestId: " + idStr);
        long id = -1;
        try {
            // Long.valueOf(null) also throws NumberFormatException, so a missing data parameter
            // gives -1 as well.
            id = Long.valueOf(idStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return id;
    }

    private static boolean isSuccessfulResponse(GraphResponse graphResponse) {
        L.i("isSuccessfulResponse: " + (graphResponse.getError() == null));
        return graphResponse.getError() == null;
    }

    private static String getWhichRequest(GraphResponse graphResponse) {
        try {
            if (graphResponse.getJSONObject() != null) {
                L.i(graphResponse.getJSONObject().toString());
                // The request name comes from the "request" field of the response body; UNKNOWN is
                // returned when there is no body or the field is missing.
                return (String) graphResponse.getJSONObject().get("request");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return UNKNOWN;
    }

    private static String getWhichTargetUserIds(GraphResponse graphResponse) {
        ArrayList<String> userIds = graphResponse.getRequest().getParameters().getStringArrayList("ids");
        if (userIds == null) {
            // Target ids are taken from "ids" and, only if that list is absent, from "to".
            userIds = graphResponse.getRequest().getParameters().getStringArrayList("to");
        }
        return getWhichTargetUserIds(userIds);
    }

    /**
     * Returns "" for a null list, otherwise the list's toString form, e.g. "[1, 2]".
     */
    private static String getWhichTargetUserIds(ArrayList<String> userIds) {
        String result = "";
        if (userIds != null) {
            int receiverIdsAmount = userIds.size();
            if (receiverIdsAmount > MAX_IDS_AMOUNT_TO_REPORT) {
                // Trims the caller's list in place: with 60 ids, entries 51 to 60 are removed and
                // "USER_LIST_TRANCATED_60" is appended, so the report holds 51 entries.
                userIds.subList(MAX_IDS_AMOUNT_TO_REPORT, receiverIdsAmount).clear();
                userIds.add(USER_LIST_TRANCATED_X + receiverIdsAmount);
            }
            result = userIds.toString();
        }
        return result;
    }

    private static int getRequestsAmount(GraphResponse graphResponse) {
        int requestsAmount = -1;
        try {
            // A failed request has no JSON body.
            JSONObject jsonObject = graphResponse.getJSONObject();
            // A body without a "data" array makes getJSONArray throw, which is caught and leaves
            // -1.
            JSONArray jsonArray = jsonObject != null ? jsonObject.getJSONArray("data") : null;
            if (jsonArray != null) {
                requestsAmount = jsonArray.length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestsAmount;
    }


    /**
     * Creates a {@link com.facebook.FacebookException} corresponding to the given error data.
     *
     * @param errorData the error data.
     * @return a {@link com.facebook.FacebookException} corresponding to the error, or null
     * if there is no error data
     */
    private static FacebookException getExceptionFromErrorData(Bundle errorData) {
        if (errorData == null) {
            return null;
        }
        FacebookException facebookException;

        // We either create a FacebookOperationCanceledException if the user canceled, or a plain
        // vanilla FacebookException otherwise.
        String errorType = errorData.getString(BRIDGE_ARG_ERROR_TYPE);
        // Bridge error keys take precedence; the status keys are the fallback for results that
        // carry plain extras.
        if (errorType == null) {
            errorType = errorData.getString(STATUS_ERROR_TYPE);
        }

        String errorDescription = errorData.getString(BRIDGE_ARG_ERROR_DESCRIPTION);
        if (errorDescription == null) {
            errorDescription = errorData.getString(STATUS_ERROR_DESCRIPTION);
        }

        // Only an error type of "UserCanceled", in any letter case, yields the cancel exception; a
        // missing type yields a plain FacebookException whose description may be null.
        if (errorType != null && errorType.equalsIgnoreCase(ERROR_USER_CANCELED)) {
            facebookException = new FacebookOperationCanceledException(errorDescription);
        } else {
            facebookException = new FacebookException(errorDescription);
        }

        return facebookException;
    }

    /**
     * Gets a Bundle containing the error data from the result Intent.
     *
     * @param resultIntent the result Intent
     * @return a Bundle containing the error data from the resultIntent, or null if no error data
     * is present.
     */
    public static Bundle getErrorDataFromResultIntent(Intent resultIntent) {
        // A result with no intent, as when the user backs out of a dialog, carries no error data.
        if (resultIntent == null || !isErrorResult(resultIntent)) {
            return null;
        }

        // Error data is nested in the bridge arguments if present, otherwise it is in the extras.
        Bundle extras;
        Bundle bridgeArgs = getBridgeArgumentsFromIntent(resultIntent);
        if (bridgeArgs != null) {
            // When bridge arguments exist, isErrorResult has already confirmed that they hold the
            // error bundle.
            extras = bridgeArgs.getBundle(BRIDGE_ARG_ERROR_BUNDLE);
        } else {
            extras = resultIntent.getExtras();
        }

        return extras;
    }

    /**
     * Gets the bridge arguments from the Intent, if present.
     *
     * @param intent an Intent
     * @return a Bundle containing the bridge arguments, which may be null
     */
    private static Bundle getBridgeArgumentsFromIntent(Intent intent) {
        return intent.getBundleExtra(EXTRA_PROTOCOL_BRIDGE_ARGS);
    }


    /**
     * Checks whether the result Intent indicates an error.
     *
     * @param resultIntent the result Intent
     * @return true if the Intent indicates an error; false otherwise
     */
    private static boolean isErrorResult(Intent resultIntent) {
        Bundle bridgeArgs = getBridgeArgumentsFromIntent(resultIntent);

        if (bridgeArgs != null) {
            return bridgeArgs.containsKey(BRIDGE_ARG_ERROR_BUNDLE);
        } else {
            // Without bridge arguments, only the presence of the status error type extra marks an
            // error.
            return resultIntent.hasExtra(STATUS_ERROR_TYPE);
        }
    }
}
