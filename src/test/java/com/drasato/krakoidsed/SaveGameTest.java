/*
 * Checks how SaveGame turns level scores into its versioned JSON text and back, and how it treats
 * text it cannot accept.
 */
package com.drasato.krakoidsed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {
	@Test
	public void scoresRoundTripThroughJson() {
		SaveGame save = new SaveGame();
		// The two-number form builds the same key as the string form, here "2-3".
		save.setLevelScore(2, 3, 40);
		save.setLevelScore("1-1", 5);
		// Setting 0 removes the key, so 1-1 is absent from the JSON and still reads back as 0.
		save.setLevelScore("1-1", 0);
		assertEquals("{\"version\":\"1.1\",\"profile\":{\"2-3\":40}}", save.toString());
		SaveGame back = new SaveGame(save.toBytes());
		assertEquals(40, back.getLevelScore("2-3"));
		assertEquals(0, back.getLevelScore("1-1"));
	}

	@Test(expected = RuntimeException.class)
	public void anotherVersionThrows() {
		new SaveGame("{\"version\":\"1.0\",\"profile\":{}}");
	}

	@Test
	public void aSyntaxErrorLeavesNoScores() {
		// The bad value under 1-2 drops 1-1 as well, so the whole profile is rejected rather than
		// just that entry.
		SaveGame save = new SaveGame("{\"version\":\"1.1\",\"profile\":{\"1-1\":3,\"1-2\":\"x\"}}");
		assertEquals(0, save.getLevelScore("1-1"));
	}
}
