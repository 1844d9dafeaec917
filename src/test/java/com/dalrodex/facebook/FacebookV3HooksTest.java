package com.dalrodex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dalrodex.testing.NativeLog;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.unity.FB;
import com.facebook.unity.FBLogin;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;

import gallatia.levels.BubblesActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.plugin.UserWrapper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The SDK's hooks for apps on Facebook SDK v3, cocos2d-x or Unity, driven through the woven stand-ins as such an app would. */
@RunWith(RobolectricTestRunner.class)
public class FacebookV3HooksTest {

    private BubblesActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(BubblesActivity.class).setup().get();
        NativeLog.clear();
    }

    @Test
    public void cocosLoginFailureIsTrackedAndSuccessStartsTheLogin() throws Exception {
        UserWrapper.onActionResult(null, UserWrapper.ACTION_RET_LOGIN_FAILED, "login failed");
        assertTrue(NativeLog.contains("FacebookUtils.logSocialLoginFailed(true)"));

        UserWrapper.onActionResult(null, UserWrapper.ACTION_RET_LOGIN_SUCCEED, "login succeed");
        assertTrue(lines("FacebookUtils.logSocialLogin(").isEmpty());
        // The login is tracked when the plugin's "me" request answers.
        execute("me", HttpMethod.GET, null, "{\"id\":\"4242\"}");
        assertTrue(NativeLog.contains("FacebookUtils.logSocialLogin(true, 4242)"));
    }

    @Test
    public void unityLoginWithAnOpenSessionIsTrackedAsExplicit() throws Exception {
        Request.answerNext(new JSONObject("{\"id\":\"777\"}"));
        FBLogin.finalizeLogin(openSession());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(NativeLog.contains("FacebookUtils.logSocialLogin(false, 777)"));
    }

    @Test
    public void graphRequestsAreTrackedWithTheValuesTheyCarry() throws Exception {
        Bundle score = new Bundle();
        score.putString("score", "900");
        execute("me/scores", HttpMethod.POST, score, null);
        assertTrue(NativeLog.contains("FacebookUtils.logSocialSubmitScore(900)"));

        Bundle send = new Bundle();
        send.putStringArrayList("ids", new ArrayList<String>(Arrays.asList("11", "22", "33")));
        Request sent = execute("me/apprequests", HttpMethod.POST, send, "{\"request\":\"880\"}");
        String stamp = sent.getParameters().getString("data");
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestSent(880, [11, 22, 33], " + stamp + ")"));

        execute("123_456", HttpMethod.GET, null, "{\"id\":\"123_456\",\"from\":\"789\"}");
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestDetails(123_456, 789, -1)"));
    }

    @Test
    public void webDialogAppRequestIsTrackedOnceAfterAppRequestStartedIt() {
        FB.AppRequest("{\"message\":\"Play with me\",\"to\":\"11,22\"}");

        List<String> sent = lines("FacebookUtils.logSocialRequestSent(");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).matches("FacebookUtils\\.logSocialRequestSent\\(\\d+, \\[(11, 22|22, 11)\\], -1\\)"));
    }

    @Test
    public void closingTheSessionIsTrackedAsALogout() {
        LoginButton button = new LoginButton(activity);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NativeLog.contains("FacebookUtils.logSocialLogout()"));

        button.performClick();

        assertTrue(NativeLog.contains("FacebookUtils.logSocialLogout()"));
    }

    @Test
    public void shareDialogResultIsTrackedAsAShare() {
        new FacebookDialog(activity).present();
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();

        assertTrue(new UiLifecycleHelper().handleFacebookDialogActivityResult(dialog.requestCode, Activity.RESULT_OK, new Intent()));
        assertTrue(NativeLog.contains("FacebookUtils.logSocialShare(true)"));
    }

    private Session openSession() {
        Session session = new Session(activity);
        session.openForRead(Arrays.asList("email"));
        return session;
    }

    private Request execute(String path, HttpMethod method, Bundle parameters, String answer) throws Exception {
        Request.answerNext(new JSONObject(answer != null ? answer : "{}"));
        Request request = new Request(openSession(), path, parameters, method, null);
        request.executeAsync();
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private static List<String> lines(String prefix) {
        List<String> found = new ArrayList<String>();
        for (String line : NativeLog.lines()) {
            if (line.startsWith(prefix)) {
                found.add(line);
            }
        }
        return found;
    }
}
