/*
 * Stand-in for Google Play Games' Games entry point (the Play Games service is not rebuilt).
 * Achievements and leaderboards keep what a connected client sends them; a client that is not
 * connected is refused, as the real API refuses it.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class Games {

    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    /** Every call received, e.g. "unlock ach_1", "increment ach_2 3", "submitScore board 1200". */
    public static final List<String> received = new ArrayList<String>();

    private Games() {
    }

    private static void send(GoogleApiClient client, String call) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        received.add(call);
    }

    public static final class Achievements {
        public void unlock(GoogleApiClient client, String id) {
            send(client, "unlock " + id);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            send(client, "increment " + id + " " + numSteps);
        }
    }

    public static final class Leaderboards {
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            send(client, "submitScore " + leaderboardId + " " + score);
        }
    }
}
