/*
 * Stand-in for Google Play Games, which the registries here do not serve. Nothing leaves the
 * device: leaderboards keep each board's best score and achievements their unlocks and counts in
 * memory, and every call is logged under the tag "Games".
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "games";

	private static final String TAG = "Games";

	public static final class Leaderboards {

		private static final Map<String, Long> best = new HashMap<>();

		/**
		 * Kept in memory and logged; the real call sends the score to Play Games.
		 */
		public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long old = best.get(leaderboardId);
			if (old == null || score > old)
				best.put(leaderboardId, score);
			Log.d(TAG, "submitScore " + leaderboardId + " " + score + " (best " + best.get(leaderboardId) + ")");
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}
	}

	public static final class Achievements {

		private static final Set<String> unlocked = new HashSet<>();
		private static final Map<String, Integer> counts = new HashMap<>();

		public static synchronized void unlock(GoogleApiClient client, String id) {
			unlocked.add(id);
			Log.d(TAG, "unlock " + id);
		}

		public static synchronized void increment(GoogleApiClient client, String id, int numSteps) {
			Integer old = counts.get(id);
			counts.put(id, (old == null ? 0 : old) + numSteps);
			Log.d(TAG, "increment " + id + " " + numSteps + " (total " + counts.get(id) + ")");
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("games.SHOW_ACHIEVEMENTS");
		}
	}
}
