/*
 * Robolectric tests that drive the static Facebook bridge of a running BubblesActivity and check
 * what it did through the current AccessToken, the activity's recorded started-for-result intents
 * and the lines in NativeLog. Lines starting "FacebookUtils." are tracking events, and lines
 * starting "Facebook." are calls back into the game, which gameCallbacks picks out. Every test
 * starts logged out, with NativeLog emptied after the activity is up. Several tests log in and
 * clear the log again before the call under test, so their checks see only that call.
 */
package gallatia.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dalrodex.testing.NativeLog;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The game's Facebook bridge on the running activity, with the SDK's tracking of what it does. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/**
	 * Built anew for each test; the share test uses it for its connectivity service and its
	 * started activities.
	 */
	private BubblesActivity activity;

	@Before
	public void launch() {
		// Logged out first, because a Login while a token exists asks for nothing, as
		// loginWhenLoggedInAsksNothing shows, and a token left by an earlier test would hide the
		// login under test.
		LoginManager.getInstance().logOut();
		// The request_ids "111,222" in this launch link are what GetOpenedRequestIds returns
		// later, even after a logout.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.facebook.com/bblsarcade/?request_ids=111,222"));
		activity = Robolectric.buildActivity(BubblesActivity.class, link).setup().get();
		// Cleared after setup so anything logged while the activity was created does not count in
		// contains checks or in gameCallbacks.
		NativeLog.clear();
	}

	@Test
	public void loginAsksTheReadPermissionsAndIsTracked() {
		// The granted set leaves out publish_actions although it is asked for, and the spaces
		// after the commas do not survive, since the set holds "user_friends", not "
		// user_friends".
		Facebook.Login("email, user_friends, publish_actions");

		AccessToken token = AccessToken.getCurrentAccessToken();
		assertEquals(new HashSet<String>(Arrays.asList("email", "user_friends")), token.getPermissions());
		assertTrue(NativeLog.contains("Facebook.callBackFBLoginSuccess()"));
		// The social-login event carries the new token's user id.
		assertTrue(NativeLog.contains("FacebookUtils.logSocialLogin(true, " + token.getUserId() + ")"));
	}

	@Test
	public void canceledOrFailedLoginReportsAFailure() {
		// Each of cancelNextLogin and failNextLogin affects one Login. The two are tracked
		// differently (Canceled versus Failed), but the game gets callBackFBLoginFail both times,
		// hence the two identical entries checked below.
		LoginManager.cancelNextLogin();
		Facebook.Login("email");
		assertTrue(NativeLog.contains("FacebookUtils.logSocialLoginCanceled(true)"));

		LoginManager.failNextLogin("network down");
		Facebook.Login("email");
		assertTrue(NativeLog.contains("FacebookUtils.logSocialLoginFailed(true)"));

		assertEquals(Arrays.asList("Facebook.callBackFBLoginFail()", "Facebook.callBackFBLoginFail()"), gameCallbacks());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void loginWhenLoggedInAsksNothing() {
		Facebook.Login("email");
		AccessToken token = AccessToken.getCurrentAccessToken();
		// Cleared so the checks after the second Login see only what that call logged.
		NativeLog.clear();

		Facebook.Login("email, user_likes");

		// The same token object shows that the extra user_likes permission was not requested.
		assertSame(token, AccessToken.getCurrentAccessToken());
		assertTrue(gameCallbacks().isEmpty());
		assertFalse(NativeLog.contains("FacebookUtils.logSocialLogin(true, " + token.getUserId() + ")"));
	}

	@Test
	public void logoutClearsTheTokenAndSessionStateAnswersFromIt() {
		// Logout answers true even with nobody logged in, but the logout event is tracked only
		// when a session existed.
		assertTrue(Facebook.Logout());
		assertFalse(NativeLog.contains("FacebookUtils.logSocialLogout()"));
		Facebook.Login("email");
		assertTrue(Facebook.IsLoggedIn());
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), Facebook.GetAccessToken());

		assertTrue(Facebook.Logout());

		assertTrue(NativeLog.contains("FacebookUtils.logSocialLogout()"));
		assertFalse(Facebook.IsLoggedIn());
		// Without a session the token getter gives an empty string rather than null; the app id
		// and the launch link's request ids are unaffected by the logout.
		assertEquals("", Facebook.GetAccessToken());
		assertEquals("100000000000001", Facebook.GetAppId());
		assertEquals("111,222", Facebook.GetOpenedRequestIds());
	}

	@Test
	public void shareShowsTheDialogOnlyWithAConnectionAndIsTrackedAsADialogShare() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the share call starts no dialog; the original NetworkInfo is kept
		// so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		Facebook.ShareOnFacebook("I scored 1200");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		shadowOf(cm).setActiveNetworkInfo(network);
		Facebook.ShareOnFacebook("I scored 1200");
		ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
		// The message becomes og:title of a "score" object inside the ACTION bundle of a
		// "bblsarcade:share" Open Graph dialog.
		assertEquals("bblsarcade:share", dialog.intent.getStringExtra("ACTION_TYPE"));
		assertEquals("I scored 1200", dialog.intent.getBundleExtra("ACTION").getBundle("score").getString("og:title"));
		// RESULT_OK handed back through the activity's result path is tracked as a dialog share.
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent());
		assertTrue(NativeLog.contains("FacebookUtils.logSocialShare(true)"));

		// The user cancels the next one: Facebook's result names the error type.
		Facebook.ShareOnFacebook("I scored 1300");
		dialog = shadowOf(activity).getNextStartedActivityForResult();
		// A canceled result whose ERROR_TYPE is "UserCanceled" is what gets tracked as a canceled
		// share.
		Intent canceled = new Intent().putExtra("com.facebook.platform.status.ERROR_TYPE", "UserCanceled");
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_CANCELED, canceled);
		assertTrue(NativeLog.contains("FacebookUtils.logSocialShareCanceled(true)"));

		// The user backs out of the next one: its result comes with no intent.
		Facebook.ShareOnFacebook("I scored 1400");
		dialog = shadowOf(activity).getNextStartedActivityForResult();
		// No assertion follows: this step passes as long as a canceled result with null data is
		// handled without throwing.
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void publishPermissionIsAskedOnlyWhenMissing() {
		Facebook.Login("email");
		String userId = AccessToken.getCurrentAccessToken().getUserId();
		NativeLog.clear();

		// The token holds only email here, so publish_actions is requested. The new token holds
		// both permissions, and the request is tracked as a social login with the same user id.
		Facebook.CheckPublishPermissions();
		AccessToken token = AccessToken.getCurrentAccessToken();
		assertEquals(new HashSet<String>(Arrays.asList("email", "publish_actions")), token.getPermissions());
		assertTrue(NativeLog.contains("FacebookUtils.logSocialLogin(true, " + userId + ")"));
		assertEquals(Arrays.asList("Facebook.publishPermissionSuccess()"), gameCallbacks());

		NativeLog.clear();
		// With the permission already present, the token stays the same object, yet the game is
		// still told publishPermissionSuccess once.
		Facebook.CheckPublishPermissions();
		assertSame(token, AccessToken.getCurrentAccessToken());
		assertEquals(Arrays.asList("Facebook.publishPermissionSuccess()"), gameCallbacks());
	}

	/** The calls into the game's native side (libgame), oldest first. */
	private static List<String> gameCallbacks() {
		List<String> calls = new ArrayList<String>();
		for (String line : NativeLog.lines()) {
			// The trailing dot keeps "FacebookUtils." tracking lines out, since after "Facebook"
			// they have 'U' where this prefix has '.'.
			if (line.startsWith("Facebook.")) {
				calls.add(line);
			}
		}
		return calls;
	}
}
