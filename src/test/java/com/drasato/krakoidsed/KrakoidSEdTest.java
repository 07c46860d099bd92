/*
 * Launches the manifest's launcher activity under Robolectric and checks each path between
 * Android, the engine and Play Games. It reads log lines and the in-memory Play Games objects to
 * do so. Every test starts from a freshly set-up activity whose first sign-in has already
 * completed, with AsyncTask work run inline. Engine calls are recognized by exact messages under
 * the HGEX log tag. Later sign-in results are only posted to the main looper, so tests call idle()
 * before checking the signed-in state.
 */
package com.drasato.krakoidsed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KrakoidSEdTest {
	/**
	 * Only these three bits are compared; any other visibility flags are masked away before each
	 * check.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	private ActivityController<KrakoidSEd> controller;
	private KrakoidSEd app;

	@Before
	public void launch() {
		// Work handed to an AsyncTask runs immediately on the thread that starts it, so its
		// effects are visible to the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start();
	}

	private void start() {
		// Resolves the activity from the manifest's launcher intent and asserts that it is
		// KrakoidSEd, so a manifest naming another activity fails every test here.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.drasato.krakoidsed");
		assertEquals(KrakoidSEd.class.getName(), launcher.getComponent().getClassName());
		// setup() takes the activity through create, start, postCreate, resume and visible; later
		// calls replace app with a new activity.
		controller = Robolectric.buildActivity(KrakoidSEd.class, launcher).setup();
		app = controller.get();
	}

	/**
	 * Requires an exact, whole-message match among lines logged under tag since the last
	 * ShadowLog.clear(); a line with extra text does not count.
	 */
	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) return true;
		}
		return false;
	}

	private static void assertEngineGot(String message) {
		assertTrue(message, logged("HGEX", message));
	}

	/**
	 * Runs every task already posted to the main looper, such as the connection callback that
	 * connect() posts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchSetsUpTheScreenThePlayGamesClientAndTheEngine() {
		assertEquals(IMMERSIVE, app.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
		assertTrue(app.getLayout().getChildAt(0) instanceof GLSurfaceView);
		// The API list is logged in the order BaseGameActivity adds it, so this asserts that
		// KrakoidSEd requests all four client flags.
		assertTrue(logged("GoogleApiClient", "connect [Games, Google+, AppState, Drive]"));
		// The expected message ends with a space after the apk path, so nothing may be logged
		// after that separator.
		assertEngineGot("setProperties com.drasato.krakoidsed " + app.getFilesDir() + " " + app.getPackageCodePath() + " ");
		assertEngineGot("setLanguage en");
	}

	@Test
	public void pauseAndResumeReachTheEngine() {
		controller.pause();
		assertEngineGot("onSuspend true");
		// Launch already resumed once, so the log is cleared to make sure the onSuspend false
		// matched below comes from this resume.
		ShadowLog.clear();
		controller.resume();
		assertEngineGot("onSuspend false");
	}

	@Test
	public void regainedFocusSetsImmersiveFlagsAgain() {
		View decor = app.getWindow().getDecorView();
		decor.setSystemUiVisibility(0);
		// Losing focus must leave the visibility untouched; only regaining focus reapplies the
		// flags.
		app.onWindowFocusChanged(false);
		assertEquals(0, decor.getSystemUiVisibility());
		app.onWindowFocusChanged(true);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
	}

	@Test
	public void backGoesToTheEngineThenFinishes() {
		// The down event must reach the engine, and only the following up event must finish the
		// activity.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEngineGot("onKeyBack");
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(app.isFinishing());
	}

	@Test
	public void touchesReachTheEngine() {
		View view = app.getLayout().getChildAt(0);
		// A single-pointer down has pointer id 0, so it must arrive as onTouchBegan 0 at its own x
		// and y.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		ids[0].id = 0; ids[1].id = 1;
		at[0].x = 15; at[0].y = 25; at[1].x = 30; at[1].y = 40;
		// One move event with two pointers, ids 0 and 1: the engine must get one onTouchMoved per
		// pointer, each with that pointer's coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// A cancel must reach the engine as an end for pointer 0 at the cancel position 16, 26.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_CANCEL, 16, 26, 0));
		assertEngineGot("onTouchBegan 0 10 20");
		assertEngineGot("onTouchMoved 0 15 25");
		assertEngineGot("onTouchMoved 1 30 40");
		assertEngineGot("onTouchEnded 0 16 26");
	}

	@Test
	public void rendererCallbacksReachTheEngine() {
		// GLSurfaceView has no public getter for its renderer, so the private field is read and
		// called directly on the test thread with null GL objects.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(app.getLayout().getChildAt(0), "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 640, 480);
		renderer.onDrawFrame(null);
		assertEngineGot("onSurfaceCreated");
		assertEngineGot("onSurfaceChanged 640 480");
		assertEngineGot("onDrawFrame");
	}

	@Test
	public void finishRequestFinishes() {
		// The native* methods are static and get no activity argument, yet they must act on the
		// activity launched in setup.
		KrakoidSEd.nativeFinishRequest();
		assertTrue(app.isFinishing());
	}

	@Test
	public void openUrlStartsAViewIntent() {
		assertTrue(KrakoidSEd.nativeOpenUrl("https://example.org/"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.org/", started.getDataString());
		// A null URL must be refused with false.
		assertFalse(KrakoidSEd.nativeOpenUrl(null));
	}

	@Test
	public void signInAtStartAndOnRequest() {
		// The sign-in started by onStart finished during launch, and the engine was given status
		// 1.
		assertTrue(KrakoidSEd.nativeIsSigned());
		assertEngineGot("sendStatus 1");
		// Stopping disconnects at once, so the state drops without any looper idle.
		controller.pause().stop();
		assertFalse(KrakoidSEd.nativeIsSigned());
		// Restarting connects again, but the result is only posted, so idle() must run before the
		// check.
		controller.start();
		idle();
		assertTrue(KrakoidSEd.nativeIsSigned());
		app.signOut();
		KrakoidSEd.nativeSignIn();
		idle();
		assertTrue(KrakoidSEd.nativeIsSigned());
		app.signOut();
		// The flag is static, so try/finally resets it; if it stayed true, later connections would
		// fail too.
		GoogleApiClient.connectionsFail = true;
		try {
			KrakoidSEd.nativeSignIn();
			idle();
		} finally {
			GoogleApiClient.connectionsFail = false;
		}
		assertFalse(KrakoidSEd.nativeIsSigned());
		// A failed sign-in must reach the engine as status 0.
		assertEngineGot("sendStatus 0");
	}

	@Test
	public void signOut() {
		KrakoidSEd.nativeSignOut();
		assertFalse(KrakoidSEd.nativeIsSigned());
	}

	@Test
	public void screensOpenWhenSignedInAndSignInWhenNot() {
		ShadowActivity shadow = shadowOf(app);
		KrakoidSEd.nativeShowAchievements();
		ShadowActivity.IntentForResult achievements = shadow.getNextStartedActivityForResult();
		KrakoidSEd.nativeShowLeaderboard("board");
		ShadowActivity.IntentForResult leaderboard = shadow.getNextStartedActivityForResult();
		KrakoidSEd.nativeShowLeaderboards();
		ShadowActivity.IntentForResult leaderboards = shadow.getNextStartedActivityForResult();
		// filterEquals ignores extras, so the single-board screen is checked through its
		// leaderboardId extra instead.
		assertTrue(achievements.intent.filterEquals(Games.Achievements.getAchievementsIntent(app.getApiClient())));
		assertEquals("board", leaderboard.intent.getStringExtra("leaderboardId"));
		assertTrue(leaderboards.intent.filterEquals(Games.Leaderboards.getAllLeaderboardsIntent(app.getApiClient())));
		for (ShadowActivity.IntentForResult screen : new ShadowActivity.IntentForResult[] {achievements, leaderboard, leaderboards}) {
			// Every screen must be started for a result with the same code, RC_UNUSED.
			assertEquals(KrakoidSEd.RC_UNUSED, screen.requestCode);
		}
		KrakoidSEd.nativeSignOut();
		KrakoidSEd.nativeShowLeaderboards();
		// When signed out, no screen opens; a sign-in starts instead, and it completes once the
		// looper idles.
		assertNull(shadow.getNextStartedActivityForResult());
		idle();
		assertTrue(KrakoidSEd.nativeIsSigned());
	}

	@Test
	public void scoresAndAchievementsReachPlayGamesOnlyWhenSignedIn() {
		KrakoidSEd.nativeSubmitScore("board", 120);
		KrakoidSEd.nativeUnlockAchievement("first");
		KrakoidSEd.nativeIncrementAchievement("steps", 3);
		assertEquals(Long.valueOf(120), Games.Leaderboards.scores.get("board"));
		assertTrue(Games.Achievements.unlocked.contains("first"));
		assertEquals(Integer.valueOf(3), Games.Achievements.steps.get("steps"));
		KrakoidSEd.nativeSignOut();
		// The ids named dropped are used only after sign-out, so their absence below shows the
		// calls were skipped.
		KrakoidSEd.nativeSubmitScore("dropped", 1);
		KrakoidSEd.nativeUnlockAchievement("dropped");
		KrakoidSEd.nativeIncrementAchievement("dropped", 1);
		assertNull(Games.Leaderboards.scores.get("dropped"));
		assertFalse(Games.Achievements.unlocked.contains("dropped"));
		assertNull(Games.Achievements.steps.get("dropped"));
	}

	@Test
	public void gameStateSetGetAndClear() {
		KrakoidSEd.nativeSetGameState("4-2", 7);
		assertEquals(7, KrakoidSEd.nativeGetGameState("4-2"));
		KrakoidSEd.nativeClearGameState();
		// After clearing, a key reads 0 and does not keep its old value.
		assertEquals(0, KrakoidSEd.nativeGetGameState("4-2"));
	}

	@Test
	public void savedStateIsLoadedBackByALaterSignIn() throws InterruptedException {
		KrakoidSEd.nativeSignOut();
		// Saving while signed out must still end with status 4 reported to the engine.
		KrakoidSEd.nativeSaveToCloud(true);
		assertEngineGot("sendStatus 4");
		KrakoidSEd.nativeSignIn();
		idle();
		KrakoidSEd.nativeSetGameState("2-3", 42);
		// The log is cleared so the earlier sendStatus 4 line cannot satisfy the wait below.
		ShadowLog.clear();
		KrakoidSEd.nativeSaveToCloud(true);
		// The save may finish on another thread, so this polls for up to 500 × 10 ms = 5 s before
		// asserting.
		for (int i = 0; i < 500 && !logged("HGEX", "sendStatus 4"); i++) Thread.sleep(10);
		assertEngineGot("sendStatus 4");
		// Opening without create gives a null snapshot if nothing was stored, and the stored bytes
		// must equal the save's JSON text.
		Snapshot saved = Games.Snapshots.open(app.getApiClient(), "KrakoidSEd", false).await().getSnapshot();
		assertEquals(app.mSaveGame.toString(), new String(saved.readFully()));

		ShadowLog.clear();
		// The relaunch must load the snapshot, reported as status 3, and close every copy it
		// opens, leaving the open-copy count unchanged.
		int open = Games.Snapshots.openCopies.size();
		start();
		assertEngineGot("sendStatus 3");
		assertEquals(open, Games.Snapshots.openCopies.size());
		assertEquals(42, KrakoidSEd.nativeGetGameState("2-3"));
	}

	@Test
	public void conflictsFailALoadAndResolveToTheNewerSnapshot() throws InterruptedException {
		GoogleApiClient client = app.getApiClient();
		// Both copies come from the same stored version, so committing older stores it and bumps
		// the version, which leaves newer's base behind and queues newer's commit as a conflict.
		Snapshot older = Games.Snapshots.open(client, "KrakoidSEd", true).await().getSnapshot();
		Snapshot newer = Games.Snapshots.open(client, "KrakoidSEd", true).await().getSnapshot();
		older.writeBytes("{\"version\":\"1.1\",\"profile\":{\"9-9\":1}}".getBytes());
		Games.Snapshots.commitAndClose(client, older, SnapshotMetadataChange.EMPTY_CHANGE);
		// Waits so that newer's conflict timestamp is strictly later than the time older was
		// stored.
		Thread.sleep(5);
		newer.writeBytes("{\"version\":\"1.1\",\"profile\":{\"9-9\":2}}".getBytes());
		Games.Snapshots.commitAndClose(client, newer, SnapshotMetadataChange.EMPTY_CHANGE);

		ShadowLog.clear();
		start();
		// A launch that meets the conflict must report status 2 and load no scores, so 9-9 reads
		// 0.
		assertEngineGot("sendStatus 2");
		assertEquals(0, KrakoidSEd.nativeGetGameState("9-9"));
		// Resolving the conflict must keep the later timestamp, which is newer's score of 2.
		Snapshot resolved = app.processSnapshotOpenResult(Games.Snapshots.open(client, "KrakoidSEd", true).await(), 0);
		assertEquals(2, new SaveGame(resolved.readFully()).getLevelScore("9-9"));

		Snapshot[] copies = new Snapshot[5];
		// Five copies from one base: the first commit is stored and the other four become queued
		// conflicts; the test expects null after that many conflicts.
		for (int i = 0; i < 5; i++) copies[i] = Games.Snapshots.open(client, "tries", true).await().getSnapshot();
		for (Snapshot copy : copies) Games.Snapshots.commitAndClose(client, copy, SnapshotMetadataChange.EMPTY_CHANGE);
		assertNull(app.processSnapshotOpenResult(Games.Snapshots.open(client, "tries", true).await(), 0));
	}

	@Test
	public void analyticsSendsScreenViews() {
		Tracker tracker = Analytics.mTracker;
		// hits.get(0) is the hit sent during launch; each hit carries the tracker's fields as they
		// were when it was sent.
		assertEquals("UA-00000000-0", tracker.hits.get(0).get("&tid"));
		assertEquals("com.drasato.krakoidsed", tracker.hits.get(0).get("&cd"));
		Analytics.nativeScreenName("menu");
		assertEquals("menu", tracker.hits.get(1).get("&cd"));
		assertEquals("screenview", tracker.hits.get(1).get("&t"));
	}
}
