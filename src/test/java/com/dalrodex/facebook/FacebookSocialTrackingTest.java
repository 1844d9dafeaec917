package com.dalrodex.facebook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.dalrodex.testing.NativeLog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import gallatia.levels.BubblesActivity;

import java.util.ArrayList;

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
        LoginManager.getInstance().logOut();
        activity = Robolectric.buildActivity(BubblesActivity.class).setup().get();
        NativeLog.clear();
    }

    @Test
    public void graphRequestsReachTheNativeLoggerWithTheValuesTheyCarry() throws Exception {
        Bundle score = new Bundle();
        score.putString("score", "1200");
        execute("me/scores", HttpMethod.POST, score, null);
        assertTrue(NativeLog.contains("FacebookUtils.logSocialSubmitScore(1200)"));

        ArrayList<String> to = new ArrayList<String>();
        StringBuilder reported = new StringBuilder("[");
        for (int i = 1; i <= 60; i++) {
            to.add("10" + i);
            reported.append(i <= 50 ? "10" + i + ", " : "");
        }
        reported.append("USER_LIST_TRANCATED_60]");
        Bundle send = new Bundle();
        send.putString("message", "Play with me");
        send.putStringArrayList("to", to);
        GraphRequest sent = execute("me/apprequests", HttpMethod.POST, send, "{\"request\":\"5550001\"}");
        String stamp = sent.getParameters().getString("data");
        assertNotNull(stamp);
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestSent(5550001, " + reported + ", " + stamp + ")"));

        execute("me/apprequests", HttpMethod.GET, null, "{\"data\":[{\"id\":\"1_2\"},{\"id\":\"3_4\"}]}");
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestsFound(2)"));

        execute("123_456", HttpMethod.GET, null, "{\"id\":\"123_456\",\"from\":\"789\"}");
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestDetails(123_456, 789, -1)"));
    }

    @Test
    public void loginByTheButtonIsTrackedAsNotSilent() {
        new LoginButton(activity).performClick();

        String userId = AccessToken.getCurrentAccessToken().getUserId();
        assertTrue(NativeLog.contains("FacebookUtils.logSocialLogin(false, " + userId + ")"));
    }

    private static GraphRequest execute(String path, HttpMethod method, Bundle parameters, String answer)
            throws Exception {
        if (answer != null) {
            GraphRequest.answerNext(new JSONObject(answer));
        }
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), path, parameters, method, null);
        request.executeAsync();
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }
}
