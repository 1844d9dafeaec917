/*
 * Runs Facebook v4 login and Graph requests on a launched BubblesActivity and checks the
 * FacebookUtils lines written to NativeLog. Before each test the user is logged out, and the log
 * is cleared after launch, so only each test's own calls are recorded. execute posts a request,
 * runs the main looper so its callback fires, and returns the response it captured.
 */
package com.dalrodex.facebook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.dalrodex.testing.NativeLog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import gallatia.levels.BubblesActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's Facebook v4 tracking, through the woven Facebook SDK stand-in on the running activity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSocialTrackingTest {

    private BubblesActivity activity;

    @Before
    public void launch() {
        // Logging out first makes each test's login a fresh one.
        LoginManager.getInstance().logOut();
        activity = Robolectric.buildActivity(BubblesActivity.class).setup().get();
        // Cleared after setup so logging from start-up is not counted.
        NativeLog.clear();
    }

    @Test
    public void graphRequestsReachTheNativeLoggerWithTheValuesTheyCarry() throws Exception {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        String me = AccessToken.getCurrentAccessToken().getUserId();
        Bundle score = new Bundle();
        score.putString("score", "1200");
        execute("me/scores", HttpMethod.POST, score);
        assertTrue(NativeLog.contains("FacebookUtils.logSocialSubmitScore(1200)"));

        ArrayList<String> to = new ArrayList<String>();
        StringBuilder reported = new StringBuilder("[");
        // Sixty recipients: the first is the signed-in user and the rest are "102" through "1060".
        for (int i = 1; i <= 60; i++) {
            String id = i == 1 ? me : "10" + i;
            to.add(id);
            // Only the first 50 ids are expected in the report, each followed by a comma and a
            // space, and then a marker that carries the full count of 60.
            reported.append(i <= 50 ? id + ", " : "");
        }
        reported.append("USER_LIST_TRANCATED_60]");
        Bundle send = new Bundle();
        send.putString("message", "Play with me");
        send.putStringArrayList("to", to);
        GraphResponse sent = execute("me/apprequests", HttpMethod.POST, send);
        String request = sent.getJSONObject().getString("request");
        // The data parameter is read back from the sent request because this test never set it.
        String stamp = sent.getRequest().getParameters().getString("data");
        assertNotNull(stamp);
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestSent(" + request + ", " + reported + ", " + stamp + ")"));

        // the request sent to the signed-in user is found among theirs, then looked up
        JSONObject found = execute("me/apprequests", HttpMethod.GET, null).getJSONObject();
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestsFound(1)"));
        String received = found.getJSONArray("data").getJSONObject(0).getString("id");
        // The received id is the sent request id followed by an underscore and a suffix.
        assertTrue(received.startsWith(request + "_"));
        execute(received, HttpMethod.GET, null);
        // The request went to the signed-in user, who also sent it, so me is the expected sender
        // id.
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestDetails(" + received + ", " + me + ", -1)"));

        // a listing that fails has no body: no count is known
        GraphRequest.failNext("network error");
        execute("me/apprequests", HttpMethod.GET, null);
        // With no body there is no count, so -1 is logged in its place.
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestsFound(-1)"));
    }

    @Test
    public void loginByTheButtonIsTrackedAsNotSilent() {
        new LoginButton(activity).performClick();

        String userId = AccessToken.getCurrentAccessToken().getUserId();
        assertTrue(NativeLog.contains("FacebookUtils.logSocialLogin(false, " + userId + ")"));
    }

    private static GraphResponse execute(String path, HttpMethod method, Bundle parameters) {
        // A one-element array lets the lambda store the response, and the looper idle runs the
        // callback before the array is read.
        final GraphResponse[] answer = new GraphResponse[1];
        new GraphRequest(AccessToken.getCurrentAccessToken(), path, parameters, method, response -> answer[0] = response)
                .executeAsync();
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }
}
