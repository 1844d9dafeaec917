/*
 * Drives the Facebook v3 session, request, login button and dialog APIs, the cocos2d-x
 * UserWrapper, and the Unity FB and FBLogin entry points on a launched activity, checking the
 * FacebookUtils lines each writes to NativeLog. Sessions come from openSession, and execute posts
 * a Request and idles the main looper so the callback has stored the Response before it is
 * returned. lines filters the log by prefix, so tests can count matching entries as well as find
 * them.
 */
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
import com.facebook.Response;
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
import org.robolectric.util.ReflectionHelpers;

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
        // A failed login result is tracked straight away, with the flag true.
        UserWrapper.onActionResult(null, UserWrapper.ACTION_RET_LOGIN_FAILED, "login failed");
        assertTrue(NativeLog.contains("FacebookUtils.logSocialLoginFailed(true)"));

        UserWrapper.onActionResult(null, UserWrapper.ACTION_RET_LOGIN_SUCCEED, "login succeed");
        // A successful result alone logs no login yet.
        assertTrue(lines("FacebookUtils.logSocialLogin(").isEmpty());
        // The login is tracked when the plugin's "me" request answers.
        String user = userOf(openSession());
        assertTrue(NativeLog.contains("FacebookUtils.logSocialLogin(true, " + user + ")"));
        // a later "me" request is no second login
        userOf(openSession());
        assertEquals(1, lines("FacebookUtils.logSocialLogin(").size());
    }

    @Test
    public void unityLoginWithAnOpenSessionIsTrackedAsExplicit() throws Exception {
        Session session = openSession();
        // The idle runs any work that finalizeLogin posted before the log is checked.
        FBLogin.finalizeLogin(session);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(NativeLog.contains("FacebookUtils.logSocialLogin(false, " + userOf(session) + ")"));
    }

    @Test
    public void graphRequestsAreTrackedWithTheValuesTheyCarry() throws Exception {
        Session sender = openSession();
        // Two separate sessions, so the recipient receives a request from a different user.
        Session recipient = openSession();
        Bundle score = new Bundle();
        score.putString("score", "900");
        execute(sender, "me/scores", HttpMethod.POST, score);
        assertTrue(NativeLog.contains("FacebookUtils.logSocialSubmitScore(900)"));

        String to = userOf(recipient);
        Bundle send = new Bundle();
        // The recipients go under ids here and are expected in the report in the order given.
        send.putStringArrayList("ids", new ArrayList<String>(Arrays.asList(to, "22", "33")));
        Response sent = execute(sender, "me/apprequests", HttpMethod.POST, send);
        String request = sent.getGraphObject().getInnerJSONObject().getString("request");
        // data is read back from the sent request, because this test never set it.
        String stamp = sent.getRequest().getParameters().getString("data");
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestSent(" + request + ", [" + to + ", 22, 33], " + stamp + ")"));

        // the recipient finds the request among theirs, then looks it up
        JSONObject found = execute(recipient, "me/apprequests", HttpMethod.GET, null).getGraphObject().getInnerJSONObject();
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestsFound(1)"));
        String received = found.getJSONArray("data").getJSONObject(0).getString("id");
        assertTrue(received.startsWith(request + "_"));
        execute(recipient, received, HttpMethod.GET, null);
        // The looked-up request names the sender's user id.
        assertTrue(NativeLog.contains("FacebookUtils.logSocialRequestDetails(" + received + ", " + userOf(sender) + ", -1)"));
    }

    @Test
    public void webDialogAppRequestIsTrackedOnceAfterAppRequestStartedIt() {
        // The recipients are a single comma-separated string inside the JSON argument.
        FB.AppRequest("{\"message\":\"Play with me\",\"to\":\"11,22\"}");

        List<String> sent = lines("FacebookUtils.logSocialRequestSent(");
        // Exactly one line is allowed: a request started by AppRequest must not be logged twice.
        assertEquals(1, sent.size());
        // The pattern accepts 11 and 22 in either order and any numeric request id.
        assertTrue(sent.get(0), sent.get(0).matches("FacebookUtils\\.logSocialRequestSent\\(\\d+, \\[(11, 22|22, 11)\\], -1\\)"));
    }

    @Test
    public void buttonLoginReportsTheSessionUserAndClosingTheSessionIsALogout() throws Exception {
        LoginButton button = new LoginButton(activity);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button keeps its session in a private field, read here by reflection to learn the
        // user.
        Session session = ReflectionHelpers.getField(button, "mSession");
        assertTrue(NativeLog.contains("FacebookUtils.logSocialLogin(false, " + userOf(session) + ")"));
        assertFalse(NativeLog.contains("FacebookUtils.logSocialLogout()"));

        // A second click on the button while its session is open closes the session, and that has
        // to be tracked as a logout.
        button.performClick();

        assertTrue(NativeLog.contains("FacebookUtils.logSocialLogout()"));
    }

    @Test
    public void shareDialogResultIsTrackedAsAShare() {
        new FacebookDialog(activity).present();
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();

        // The request code taken from the started activity ties this result to the dialog; true
        // means the helper handled it.
        assertTrue(new UiLifecycleHelper().handleFacebookDialogActivityResult(dialog.requestCode, Activity.RESULT_OK, new Intent()));
        assertTrue(NativeLog.contains("FacebookUtils.logSocialShare(true)"));

        // the user backs out of the next one: its result comes with no intent
        new FacebookDialog(activity).present();
        dialog = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with a null intent must still be accepted as the dialog's result.
        assertTrue(new UiLifecycleHelper().handleFacebookDialogActivityResult(dialog.requestCode, Activity.RESULT_CANCELED, null));
    }

    private Session openSession() {
        Session session = new Session(activity);
        session.openForRead(Arrays.asList("email"));
        return session;
    }

    private static String userOf(Session session) throws Exception {
        // The user id is the id field of the session's me lookup.
        return execute(session, "me", HttpMethod.GET, null).getGraphObject().getInnerJSONObject().getString("id");
    }

    private static Response execute(Session session, String path, HttpMethod method, Bundle parameters) {
        final Response[] answer = new Response[1];
        new Request(session, path, parameters, method, response -> answer[0] = response).executeAsync();
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    /**
     * Matches by prefix and keeps log order; returns an empty list when no line matches.
     */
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
