/*
 * Bridges Facebook SDK callbacks for login, share dialogs, invites and Graph requests to the
 * reporting methods of FacebookUtils. Static flags record which flow was started, and the matching
 * finish method reads them to decide whether and how to report, so the start setters must run
 * first. Graph requests are paired by path: startGraphRequest classifies the path into map and
 * stamps app requests with a timestamp under "data", and finishGraphRequest looks the path up,
 * reports the event and removes the entry. Activity results are decoded from the intent's
 * bridge-argument or status extras into a FacebookException to tell failure from success.
 */
package com.dalrodex.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.dalrodex.facebook.FacebookUtils.FacebookEvent;
import com.dalrodex.facebook.FacebookUtils.OperationResult;
import com.dalrodex.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookUtils_v3 {
	private static final String TAG = FacebookUtils_v3.class.getSimpleName();
	private static final String DATA_ARGUMENT = "data";
	private static final String UNKNOWN = "UNKNOWN";
	private static final int MAX_IDS_AMOUNT_TO_REPORT = 50;

	private static boolean sIsSilentLogin = true;
	/**
	 * Set by setLoginStarted and cleared after one report; it also decides whether a "me" Graph
	 * response counts as a successful login.
	 */
	private static boolean sIsLoginStarted = false;
	/**
	 * Routes trackHandleActivityResultFinished to the share handler and is passed as the
	 * share-with-dialog flag; trackShareFinished(Intent) clears it after reporting.
	 */
	private static boolean sIsShareWithDialog = false;
	private static boolean sIsShareStarted = false;
	private static boolean sIsInviteWithDialog = false;
	/**
	 * Gates trackAppInviteFinished(Bundle, FacebookException): without it set, that callback
	 * reports nothing.
	 */
	private static boolean sIsAppRequestStarted = false;
	private static final String USER_LIST_TRANCATED_X = "USER_LIST_TRANCATED_";

	private static final String BRIDGE_ARG_ERROR_TYPE = "error_type";
	private static final String BRIDGE_ARG_ERROR_BUNDLE = "error";

	/**
	 * Result extras are read from the bridge-arguments bundle first; the status keys are the
	 * fallback when that bundle is absent.
	 */
	private static final String EXTRA_PROTOCOL_BRIDGE_ARGS = "com.facebook.platform.protocol.BRIDGE_ARGS";
	private static final String STATUS_ERROR_TYPE = "com.facebook.platform.status.ERROR_TYPE";
	private static final String BRIDGE_ARG_ERROR_DESCRIPTION = "error_description";
	private static final String STATUS_ERROR_DESCRIPTION = "com.facebook.platform.status.ERROR_DESCRIPTION";
	private static final String ERROR_USER_CANCELED = "UserCanceled";

	/**
	 * Holds graph path to event from startGraphRequest until finishGraphRequest. It is keyed by
	 * path, so two pending requests on the same path share one entry and the first response
	 * removes it.
	 */
	private static HashMap<String, FacebookEvent> map = new HashMap<String, FacebookEvent>();

	public static void trackLogout() {
		FacebookUtils.trackLogout();
	}

	public static void setExplicitLogin() {
		FacebookUtils.setExplicitLogin();
	}

	public static void setLoginStarted() {
		sIsLoginStarted = true;
	}

	public static void trackLoginFinished(final OperationResult result,
			final String userId) {
		// Login results are dropped unless setLoginStarted was called first. One start gives at
		// most one report.
		if (sIsLoginStarted) {
			FacebookUtils.trackLoginFinished(result, userId);
			sIsLoginStarted = false;
		}
	}

	public static void trackStartExplicitShare() {
		sIsShareWithDialog = true;
	}

	public static boolean isStartExplicitShare() {
		return sIsShareWithDialog;
	}
	
	public static void trackStartExplicitInvite() {
		sIsInviteWithDialog = true;
	}
	
	public static void trackStartsAppRequest() {
		sIsAppRequestStarted = true;
	}

	/**
	 * Any result while the share flag is clear is treated as an invite result.
	 */
	public static void trackHandleActivityResultFinished(Intent data) {
		if (sIsShareWithDialog) {
			trackShareFinished(data);
		} else {
			trackAppInviteFinished(data);
		}
	}
	
	/**
	 * The request id is not available here, so both outcomes report UNKNOWN; success sends an
	 * empty target list and -1 as the request id. The invite flag is cleared, not checked.
	 */
	public static void trackAppInviteFinished(Intent data) {
		L.i(TAG + " trackAppInviteFinished");
		String whichRequest = UNKNOWN;
		// A null intent or one without error extras yields a null exception, which takes the
		// success branch.
		FacebookException exception = getExceptionFromErrorData(getErrorDataFromResultIntent(data));
		if (exception != null) {
			String failureReason = exception.getMessage();
			if (failureReason == null) {
				failureReason = UNKNOWN;
			}
			L.i("logSocialRequestFailed: " + whichRequest + " $$$ "
					+ failureReason);
			FacebookUtils.reportSocialRequestFailed(whichRequest,
					failureReason);
			L.i(TAG + " track report sent failed");
		} else {
			String whichTargetUserId = "";
			long uniqueRequestId = -1;
			L.i("logSocialRequestSent: " + whichRequest + " $$$ "
					+ whichTargetUserId + " $$$ " + uniqueRequestId);
			FacebookUtils.reportSocialRequestSent(whichRequest,
					whichTargetUserId, uniqueRequestId);
			L.i(TAG + " track report sent");
		}
		sIsInviteWithDialog = false;
	}

	public static void trackAppInviteFinished(Bundle values,
			FacebookException error) {
		L.i("trackAppInviteFinished");
		// Returns without clearing any flag, so nothing is reported unless trackStartsAppRequest
		// ran first.
		if (!sIsAppRequestStarted)
			return;
		String whichRequest = "";
		if (values != null) {
			// Bundle.getString returns null when the key is absent, so whichRequest can be null
			// here.
			whichRequest = values.getString("request");
		} else {
			whichRequest = UNKNOWN;
		}
		if (error != null) {
			String failureReason = error.getMessage();
			if (failureReason == null) {
				failureReason = UNKNOWN;
			}
			L.i("logSocialRequestFailed: " + whichRequest + " $$$ "
					+ failureReason);
			FacebookUtils.reportSocialRequestFailed(whichRequest,
					failureReason);
			L.i(TAG + " track report sent failed");
		} else {
			// -1 because no "data" timestamp is available on this path.
			long uniqueRequestId = -1;
			// A success with null values sends no report, but the flag is still cleared below.
			if (values != null) {
				ArrayList<String> ids = values.getStringArrayList("to");
				// Without a "to" list, the string value of every key except "request" is taken as
				// a recipient id, in key-set order: keys request, k1, k2 give [value of k1, value
				// of k2].
				if(ids == null) {
					ids = new ArrayList<String>();
					Set<String> keys = values.keySet();
					Iterator<String> keySetIterator = keys.iterator();
					while (keySetIterator.hasNext()) {
						String key = keySetIterator.next();
                        L.i("logSocialRequestSent: key: " + key + ". value: " + values.getString(key));
						// not add request
						if (!"request".equals(key)) {
							ids.add(values.getString(key)); 
						}
					}
				}

				String whichTargetUserId = getWhichTargetUserIds(ids);
				L.i("logSocialRequestSent: " + whichRequest + " $$$ "
						+ whichTargetUserId + " $$$ " + uniqueRequestId);
				FacebookUtils.reportSocialRequestSent(whichRequest,
						whichTargetUserId, uniqueRequestId);
			}
			L.i(TAG + " track report sent");
		}
		sIsAppRequestStarted = false;
	}

	public static void trackShareFinished(Intent data) {
		L.i("trackShareFinished");
		FacebookException exception = getExceptionFromErrorData(getErrorDataFromResultIntent(data));
		if(exception != null) {
			// Any error data, a user cancel included, is reported as a canceled share.
			trackShareFinished(true);
		} else {
			trackShareFinished(false);
		}
		// Cleared only after the report, so the report above still sees the dialog flag as true.
		sIsShareWithDialog = false;
	}

	public static void trackShareFinished(final boolean isCanceled) {
		L.i("trackShareFinished " + isCanceled);
		// Passes the current dialog flag; a direct call outside a dialog flow reports false.
		FacebookUtils.trackShareFinished(isCanceled, sIsShareWithDialog);
	}

	public static void setImplicitShareStarted(boolean b) {
		sIsShareStarted = b;
	}

	public static boolean isImplicitShareStarted() {
		return sIsShareStarted;
	}

	// get first request, add to map
	public static void startGraphRequest(Request request) {
		if (request != null) {
			String graphPath = request.getGraphPath();
			addEventsIfNeed(graphPath);
			appendDataIfNeed(request);
		} else {
			L.d("graph is null");
		}
	}

	/**
	 * Path must be non-null. Constants are tried in declaration order and the first substring
	 * match wins, e.g. "me/friends" skips Score, AppRequests, SocialRequestDetails and ShareApi
	 * and matches FRIENDS. ME is skipped here because "me" occurs inside other paths; only the
	 * exact path "me" maps to ME.
	 */
	private static void addEventsIfNeed(String path) {
		for (FacebookEvent event : FacebookEvent.values()) {
			if (event != FacebookEvent.ME) {
				if (path.contains(event.getPath())) {
					map.put(path, event);
					L.d(path + " added to map. " + event.name());
					break;
				}
			}
		}
		if (path.equals("me")) {
			map.put(path, FacebookEvent.ME);
			L.d(path + " added to map. " + FacebookEvent.ME.name());

		}

		// paths holding a request id such as 123_456 map to request details
		Pattern pattern = Pattern.compile("(\\d+(?:\\_\\d+))");
		Matcher matcher = pattern.matcher(path);
		if (matcher.find()) {
			String id = matcher.group(1);
			map.put(path, FacebookEvent.SocialRequestDetails);
			L.i(path + " added to map. "
					+ FacebookEvent.SocialRequestDetails.name());
		}

	}

	/**
	 * Only app-request paths with parameters get a "data" value: the current time in milliseconds,
	 * written into the bundle returned by getParameters. An existing value is kept.
	 * getUniqueRequestId later parses it back as the request's unique id.
	 */
	private static void appendDataIfNeed(Request request) {
		if (request.getGraphPath().contains(
				FacebookEvent.AppRequests.getPath())) {
			Bundle params = request.getParameters();
			if (params != null) {
				String timeStamp = params.getString(DATA_ARGUMENT);
				if (timeStamp == null) {
					timeStamp = String.valueOf(System.currentTimeMillis());
					params.putString(DATA_ARGUMENT, timeStamp);
				}
			}
		}
	}

	/**
	 * Only paths registered by startGraphRequest are reported, and the entry is removed after
	 * reporting, so a second response on the same path reports nothing.
	 */
	public static void finishGraphRequest(Response response) {
		if (response != null) {
			String graphPath = response.getRequest().getGraphPath();
			L.i("graphPath: " + graphPath);
			if (map.containsKey(graphPath)) {
				FacebookEvent facebookEvent = map.get(graphPath);
				trackGraphRequestEvent(facebookEvent, response);
				map.remove(graphPath);
			}
		} else {
			L.i("graph is null");
		}
	}

	private static void trackGraphRequestEvent(FacebookEvent event,
			Response response) {
		L.i("trackEvent: " + event.name() + ". graphPath: "
				+ response.getRequest().getGraphPath());
		switch (event) {
		// Classified so it leaves the map cleanly, but no report is sent.
		case FRIENDS:
			break;
		case ME:
			// Counts as a login only while a started login is pending; trackLoginFinished then
			// clears the pending flag.
			if (sIsLoginStarted) {
				String userId = getStringFromJSONById(response, "id");
				trackLoginFinished(OperationResult.Success,
						userId);
			}
			break;
		case Score:
			boolean isSuccess = (response.getError() == null);
			// The request parameters must hold "score" as a numeric string: a missing or
			// non-numeric value makes Long.valueOf throw here.
			long score = Long.valueOf((String) response.getRequest()
					.getParameters().get("score"));
			FacebookUtils.trackSubmitScore(isSuccess, score);
			break;
		case AppRequests:
			trackAppRequests(response);
			break;
		case SocialRequestDetails:
			// The id comes from the "data" parameter stamped at start; details are reported only
			// when the response carries a graph object.
			long uniqueId = getUniqueRequestId(response);
			if (response != null && response.getGraphObject() != null) {
				FacebookUtils.trackRequestDetails(response.getGraphObject()
						.getInnerJSONObject(), uniqueId);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Reads "id" and "from" from the response, each falling back to UNKNOWN, and reports them with
	 * the stamped unique id.
	 */
	private static void trackRequestDetails(Response response) {
		long uniqueId = getUniqueRequestId(response);
		String whichRequest = getStringFromJSONById(response, "id");
		String whoFromUserId = getStringFromJSONById(response, "from");
		FacebookUtils.reportSocialRequestDetails(whichRequest, whoFromUserId,
				uniqueId);

	}

	/**
	 * A POST with parameters creates a request and is reported as sent or failed; anything else is
	 * a listing, reported by its item count, or -1 when the response has no "data" array.
	 */
	private static void trackAppRequests(Response response) {
		if (isCreateRequestMethod(response)) {
			String whichRequest = getWhichRequest(response);
			if (isSuccessfulResponse(response)) {
				long uniqueRequestId = getUniqueRequestId(response);
				ArrayList<String> ids = response.getRequest().getParameters()
						.getStringArrayList("ids");
				String whichTargetUserId = getWhichTargetUserIds(ids);
				FacebookUtils.reportSocialRequestSent(whichRequest,
						whichTargetUserId, uniqueRequestId);
			} else {
				String failureReason = response.getError().getErrorMessage();
				FacebookUtils.reportSocialRequestFailed(whichRequest,
						failureReason);
			}
		} else {
			int dataLength = getRequestsAmount(response);
			FacebookUtils.reportSocialRequestsFound(dataLength);
		}

	}

	private static boolean isCreateRequestMethod(Response response) {
		boolean isPostMethod = response.getRequest().getHttpMethod() == HttpMethod.POST;
		boolean hasParameters = response.getRequest().getParameters() != null;
		return isPostMethod && hasParameters;
	}

	/**
	 * Parses the "data" parameter, e.g. "1234" gives 1234; a missing or non-numeric value makes
	 * Long.valueOf throw NumberFormatException, which is caught and gives -1. The request must
	 * have parameters.
	 */
	private static long getUniqueRequestId(Response response) {
		String idStr = response.getRequest().getParameters()
				.getString(DATA_ARGUMENT);
		long id = -1;
		try {
			id = Long.valueOf(idStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return id;
	}

	private static boolean isSuccessfulResponse(Response response) {
		return response.getError() == null;
	}

	private static String getWhichRequest(Response response) {
		return getStringFromJSONById(response, "request");
	}

	/**
	 * Shortens the list passed in when it holds more than 50 ids: with 53 ids the first 50 are
	 * kept and "USER_LIST_TRANCATED_53" is appended, giving "[id1, ..., id50,
	 * USER_LIST_TRANCATED_53]". Exactly 50 ids are left unchanged, and null gives "".
	 */
	private static String getWhichTargetUserIds(ArrayList<String> objectIds) {
		String whichTargetUserId = "";
		if (objectIds != null) {
			int idsSize = objectIds.size();
			if (idsSize > MAX_IDS_AMOUNT_TO_REPORT) {
				objectIds.subList(MAX_IDS_AMOUNT_TO_REPORT, idsSize).clear();
				objectIds.add(USER_LIST_TRANCATED_X + idsSize);
			}
			whichTargetUserId = objectIds.toString();
		}
		return whichTargetUserId;

	}

	/**
	 * -1 tells a missing "data" array apart from an empty one, which gives 0.
	 */
	private static int getRequestsAmount(Response response) {
		int dataLength = -1;
		JSONArray data = getJSONArrayById(response, DATA_ARGUMENT);
		if (data != null) {
			dataLength = data.length();
		}
		return dataLength;
	}

	/**
	 * Bridge keys win over status keys for both type and description. A type equal to
	 * UserCanceled, ignoring case, gives the canceled subclass; any other type, null included,
	 * gives a plain FacebookException. A null bundle gives null.
	 */
	private static FacebookException getExceptionFromErrorData(
			Bundle errorData) {
		FacebookException exception = null;
		if (errorData != null) {
			String errorType = errorData.getString(BRIDGE_ARG_ERROR_TYPE);
			if (errorType == null) {
				errorType = errorData.getString(STATUS_ERROR_TYPE);
			}
			String errorDescription = errorData
					.getString(BRIDGE_ARG_ERROR_DESCRIPTION);
			if (errorDescription == null) {
				errorDescription = errorData
						.getString(STATUS_ERROR_DESCRIPTION);
			}

			if (errorType != null
					&& errorType.equalsIgnoreCase(ERROR_USER_CANCELED)) {
				exception = new FacebookOperationCanceledException(
						errorDescription);
			} else {
				exception = new FacebookException(errorDescription);
			}
		}
		return exception;
	}

	public static Bundle getErrorDataFromResultIntent(Intent resultIntent) {
		// A result with no intent, as when the user backs out of a dialog, carries no error data.
		if (resultIntent == null || !isErrorResult(resultIntent)) {
			return null;
		}

		// With bridge arguments, the error data is the nested error bundle; otherwise the whole
		// extras are the error data, read with the status keys.
		Bundle bridgeArgs = getBridgeArgumentsFromIntent(resultIntent);
		if (bridgeArgs != null) {
			return bridgeArgs.getBundle(BRIDGE_ARG_ERROR_BUNDLE);
		}

		return resultIntent.getExtras();
	}

	private static Bundle getBridgeArgumentsFromIntent(Intent intent) {
		return intent
				.getBundleExtra(EXTRA_PROTOCOL_BRIDGE_ARGS);
	}

	/**
	 * When bridge arguments exist they alone decide; the status extra is checked only when they
	 * are absent.
	 */
	private static boolean isErrorResult(Intent resultIntent) {
		Bundle bridgeArgs = getBridgeArgumentsFromIntent(resultIntent);
		if (bridgeArgs != null) {
			return bridgeArgs.containsKey(BRIDGE_ARG_ERROR_BUNDLE);
		}

		return resultIntent.hasExtra(STATUS_ERROR_TYPE);
	}

	/**
	 * Defaults to UNKNOWN: a null response, graph object or inner JSON gives it, and so does a
	 * missing key, because JSONObject.get throws JSONException, which is caught.
	 */
	private static String getStringFromJSONById(Response response, String id) {
		String result = UNKNOWN;
		if (response != null) {
			GraphObject graphObject = response.getGraphObject();
			if (graphObject != null) {
				if (graphObject.getInnerJSONObject() != null) {
					try {
						if (graphObject.getInnerJSONObject().get(id) != null) {
							result = (String) graphObject.getInnerJSONObject().get(
									id);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					L.d("getStringFromJSONById. getInnerJSONObject is null");
				}
			} else {
				L.d("getStringFromJSONById. GraphObject is null");
			}
		} else {
			L.d("getStringFromJSONById. Response is null");
		}

		return result;
	}

	/**
	 * Returns null when anything on the path is missing; getJSONArray throws JSONException when
	 * the key is absent or not an array, and that is caught.
	 */
	private static JSONArray getJSONArrayById(Response response, String id) {
		JSONArray result = null;
		if (response != null) {
			GraphObject graphObject = response.getGraphObject();
			if (graphObject != null) {
				if (graphObject.getInnerJSONObject() != null) {
					try {
						result = graphObject.getInnerJSONObject()
								.getJSONArray(id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					L.d("getJSONArrayById. getInnerJSONObject is null");
				}
			} else {
				L.d("getJSONArrayById. GraphObject is null");
			}
		} else {
			L.d("getJSONArrayById. Response is null");
		}
		return result;
	}

}
