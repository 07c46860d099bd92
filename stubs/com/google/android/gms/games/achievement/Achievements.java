// Stand-in for Play Games' achievements: unlocks and increments are kept in memory, and the
// achievements screen is an intent.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
	public final Set<String> unlocked = new HashSet<String>();
	public final Map<String, Integer> steps = new HashMap<String, Integer>();

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	public void unlock(GoogleApiClient client, String id) {
		unlocked.add(id);
	}

	/**
	 * Counts without a limit, whereas Play Games caps steps at the achievement's total and then
	 * unlocks it.
	 */
	public void increment(GoogleApiClient client, String id, int numSteps) {
		Integer before = steps.get(id);
		steps.put(id, (before == null ? 0 : before) + numSteps);
	}
}
