/*
 * Reports Facebook analytics events for login, logout, share, score submission and app requests to
 * native code. Each public tracker wraps its native call in an Executor and hands it to
 * logFacebookEvent, which selects the Facebook network before the call and resets it afterwards.
 * The static flag sIsSilentLogin is shared by every login report: setExplicitLogin clears it, and
 * each login result or logout sets it back to true.
 */
package com.dalrodex.facebook;

import com.dalrodex.utils.L;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {

	/**
	 * A deferred block of native logging calls, run by logFacebookEvent between selecting and
	 * resetting the social network.
	 */
	private interface Executor {
		void execute();
	}

	private static final String TAG = FacebookUtils.class.getSimpleName();
	private static final String DATA_ARGUMENT = "data";
	private static final String USER_LIST_TRANCATED_X = "USER_LIST_TRANCATED_";
	private static final String UNKNOWN = "UNKNOWN";
	private static final int MAX_IDS_AMOUNT_TO_REPORT = 50;
	/**
	 * True unless setExplicitLogin ran since the last login result or logout; passed to every
	 * native login report as the silent-login flag.
	 */
	private static boolean sIsSilentLogin = true;
	private static HashMap<String, FacebookEvent> map = new HashMap<String, FacebookUtils.FacebookEvent>();

	static {
		// Loads the native library that implements every native method below; it runs once when
		// the class initialises, before any tracker can reach native code.
		System.loadLibrary("dalrodex_pubkit");
	}

	/**
	 * Each constant pairs an event with a Graph path fragment; FacebookUtils_v3 classifies request
	 * paths by substring match against getPath.
	 */
	public static enum FacebookEvent {
		Score("/score"), AppRequests("/apprequests"), SocialRequestDetails("SocialRequestDetails"), 
		ShareApi("/feed"), ME("me") 
		, FRIENDS("me/friends");
		FacebookEvent(String path) {
			mPath = path;
		}

		public String getPath() {
			return mPath;
		}

		private String mPath;

	}

	public static void trackLogout() {
		logFacebookEvent(new Executor() {
			@Override
			public void execute() {
				logSocialLogout();
				// Logout restores the silent default, so a later session is reported as silent
				// unless setExplicitLogin runs again.
				if (!sIsSilentLogin) {
					sIsSilentLogin = true;
				}
			}
		});

	}

	public static void setExplicitLogin() {
		sIsSilentLogin = false;
	}

	public static void trackLoginFinished(final OperationResult result,
			final String userId) {
		logFacebookEvent(new Executor() {
			@Override
			public void execute() {
				// An Unknown result sends no report, but the flag below is still reset.
				switch (result) {
				case Success:
					logSocialLogin(sIsSilentLogin, userId);
					break;
				case Failed:
					logSocialLoginFailed(sIsSilentLogin);
					break;
				case Canceled:
					logSocialLoginCanceled(sIsSilentLogin);
					break;

				default:
					break;
				}
				// Reset after every result, so one setExplicitLogin call covers only the next
				// login attempt.
				sIsSilentLogin = true;
			}
		});

	}

	public static void trackShareFinished(final boolean isCanceled,
			final boolean isShareWithDialog) {
		logFacebookEvent(new Executor() {
			@Override
			public void execute() {
				if (isCanceled) {
					logSocialShareCanceled(isShareWithDialog);
				} else {
					logSocialShare(isShareWithDialog);
				}
			}
		});

	}

	public static void trackSubmitScore(final boolean isSuccess,
			final long score) {
		logFacebookEvent(new Executor() {
			@Override
			public void execute() {
				if (isSuccess) {
					logSocialSubmitScore(score);
				} else {
					logSocialSubmitScoreFailed();
				}
			}
		});

	}

	public static void trackRequestDetails(final JSONObject response,
			final long uniqueId) {
		logFacebookEvent(new Executor() {

			@Override
			public void execute() {
				// With a null response both values stay "", not UNKNOWN. If reading "id" throws,
				// both become UNKNOWN; if only "from" throws, the id read is kept and
				// whoFromUserId becomes UNKNOWN.
				String whichRequest = "";
				String whoFromUserId = "";
				try {
					if (response != null) {
						whichRequest = (String) response.get("id");
						whoFromUserId = (String) response.get("from");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (whichRequest.isEmpty()) {
						whichRequest = "UNKNOWN";
					}
					if (whoFromUserId.isEmpty()) {
						whoFromUserId = "UNKNOWN";
					}
				}
				logSocialRequestDetails(whichRequest, whoFromUserId, uniqueId);
			}
		});
	}

	/**
	 * Returns the "request" field of the response, logging the whole response first; a null
	 * response or a missing key gives UNKNOWN.
	 */
	private static String getWhichRequest(JSONObject response) {
		if (response != null) {
			try {
				L.i(response.toString());
				return (String) response.get("request");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "UNKNOWN";
	}

	// Runs the executor with the Facebook network selected, then resets it
	private static void logFacebookEvent(Executor executor) {

		// A null executor does nothing, and the network is then neither selected nor reset.
		if (executor != null) {
			setFacebookNetwork();
			try {
				executor.execute();
			} finally {
				// In a finally block, so the Facebook selection is cleared even when a native call
				// throws and cannot leak into later events.
				resetSocialNetwork();
			}
		}
	}

	public static native void setFacebookNetwork();

	public static native void resetSocialNetwork();

	public static native void logSocialSubmitScoreFailed();

	public static native void logSocialShare(boolean isShareWithDialog);

	private static native void logSocialRequestsFound(int requestsCount);

	private static native void logSocialRequestSent(String whichRequest,
			String whichTargetUserId, long uniqueRequestId);

	public static native void logSocialLoginFailed(boolean isSilentLogin);

	public static native void logSocialLogout();

	public static native void logSocialSubmitScore(long score);

	public static native void logSocialLoginCanceled(boolean isSilentLogin);

	private static native void logSocialRequestFailed(String whichRequest,
			String failureReason);

	public static native void logSocialShareCanceled(boolean isShareWithDialog);

	private static native void logSocialRequestDetails(String whichRequest,
			String whoFromUserId, long uniqueId);

	public static native void logSocialLogin(boolean isSilentLogin,
			String userId);

	/**
	 * The public report methods let other classes reach the private native loggers through the
	 * same network bracketing.
	 */
	public static void reportSocialRequestSent(final String whichRequest,
			final String whichTargetUserId, final long uniqueRequestId) {
		logFacebookEvent(new Executor() {

			@Override
			public void execute() {
				logSocialRequestSent(whichRequest, whichTargetUserId,
						uniqueRequestId);

			}

		});

	}

	public static void reportSocialRequestFailed(final String whichRequest,
			final String failureReason) {
		logFacebookEvent(new Executor() {

			@Override
			public void execute() {
				logSocialRequestFailed(whichRequest, failureReason);

			}
		});

	}

	public static void reportSocialRequestsFound(final int requestsCount) {
		logFacebookEvent(new Executor() {

			@Override
			public void execute() {
				logSocialRequestsFound(requestsCount);

			}
		});

	}

	public static void reportSocialRequestDetails(final String whichRequest,
			final String whoFromUserId, final long uniqueId) {
		logFacebookEvent(new Executor() {

			@Override
			public void execute() {
				logSocialRequestDetails(whichRequest, whoFromUserId, uniqueId);

			}
		});

	}

	public enum OperationResult {
		Success, Failed, Canceled, Unknown
	}

}
