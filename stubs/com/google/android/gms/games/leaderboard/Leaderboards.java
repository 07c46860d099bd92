// Stand-in for Play Games' leaderboards: each board keeps its best submitted score in memory,
// and the leaderboard screens are intents.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
	public final Map<String, Long> scores = new HashMap<String, Long>();

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return getAllLeaderboardsIntent(client).putExtra("leaderboardId", leaderboardId);
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		Long best = scores.get(leaderboardId);
		// Always keeps the larger score, whereas Play Games boards can be set to rank smaller
		// scores first.
		if (best == null || score > best) scores.put(leaderboardId, score);
	}
}
