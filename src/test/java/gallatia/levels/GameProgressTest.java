/*
 * Tests GameProgress with the activity's GoogleApiClient, whose Play Games calls are recorded as
 * strings in Games.received. While the client is not connected, progress goes into default
 * SharedPreferences. Unlocked ids are added to the "pubAch" string set, and increments add up
 * under the achievement's own key (5 + 5 = 10). Only the higher score is kept in "scoreSaved"
 * (900, then 400, keeps 900). Save on a connected client replays unlock, increment and score in
 * that order and removes pubAch and scoreSaved. Once the client is connected, each call goes
 * straight to Play Games and nothing is stored.
 */
package gallatia.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameProgressTest {

	private BubblesActivity activity;
	private GoogleApiClient client;
	private SharedPreferences preferences;
	private final GameProgress progress = new GameProgress();

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(BubblesActivity.class).setup().get();
		// Not connected until a test calls connect, which is what routes progress into
		// preferences.
		client = activity.mGoogleApiClient;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Emptied so each test's list holds only its own Play Games calls.
		Games.received.clear();
	}

	@Test
	public void offlineProgressIsQueuedAndSaveReplaysItKeepingFirstTime() {
		// An unrelated key, set so the test can show that Save keeps it.
		preferences.edit().putInt("FirstTime", 1).commit();

		progress.PublishAchievement(client, "ach_unlock");
		progress.IncreamentAchievement(client, "ach_steps", 5);
		progress.IncreamentAchievement(client, "ach_steps", 5);
		progress.SubmitScore(client, 900);
		progress.SubmitScore(client, 400);

		assertTrue(Games.received.isEmpty());
		assertEquals(Collections.singleton("ach_unlock"), preferences.getStringSet("pubAch", null));
		assertEquals(10, preferences.getInt("ach_steps", 0));
		assertEquals(900, preferences.getInt("scoreSaved", 0));

		client.connect();
		progress.Save(client);

		// The leaderboard id comes from a string resource, so the expected calls are built from it
		// rather than written out.
		String board = activity.getString(R.string.leaderboard_leaderboard_high_scores);
		assertEquals(Arrays.asList("unlock ach_unlock", "increment ach_steps 10", "submitScore " + board + " 900"),
				Games.received);
		assertFalse(preferences.contains("pubAch"));
		assertFalse(preferences.contains("scoreSaved"));
		assertEquals(1, preferences.getInt("FirstTime", 0));
	}

	@Test
	public void connectedProgressGoesStraightToPlayGames() {
		client.connect();

		progress.PublishAchievement(client, "ach_unlock");
		progress.IncreamentAchievement(client, "ach_steps", 5);
		progress.SubmitScore(client, 400);

		String board = activity.getString(R.string.leaderboard_leaderboard_high_scores);
		assertEquals(Arrays.asList("unlock ach_unlock", "increment ach_steps 5", "submitScore " + board + " 400"),
				Games.received);
		assertFalse(preferences.contains("pubAch"));
		assertFalse(preferences.contains("scoreSaved"));
	}
}
