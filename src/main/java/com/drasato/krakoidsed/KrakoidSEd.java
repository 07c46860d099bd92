/*
 * Connects native game code to Google Play Games. Static native methods reach the activity through
 * mContext to sign in and out, open achievement and leaderboard screens, submit scores, and read
 * or change per-level scores held in a SaveGame. That SaveGame is synced with one cloud snapshot
 * named by currentSaveName. A successful sign-in loads the snapshot once, and saves run on their
 * own thread and block on snapshot results. Outcomes go back to native code through sendStatus
 * with the NOTIFY_ codes.
 */
package com.drasato.krakoidsed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.drasato.krakoidsed.utils.BaseGameActivity;

public class KrakoidSEd extends BaseGameActivity {
	
	/**
	 * These codes are the values sendStatus passes to native code. Note that data-failed is 2 and
	 * data-success is 3.
	 */
	static final int NOTIFY_SIGNIN_FAILED = 0;
	static final int NOTIFY_SIGNIN_SUCCESS = 1;
	static final int NOTIFY_CLOUD_DATA_SUCCESS = 3;
	static final int NOTIFY_CLOUD_DATA_FAILED = 2;
	static final int NOTIFY_CLOUD_DATA_SAVED = 4;
	
	/**
	 * This is the request code for the Games UI screens. No result handling for it appears in this
	 * class.
	 */
	static final int RC_UNUSED = 5001;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedClients(15);
		super.onCreate(savedInstanceState);
		mContext = this;
		Analytics.setup(this, "UA-00000000-0", mPackageName);
		Analytics.nativeScreenName(mPackageName);
		// runApplication runs last, after analytics setup, to build the GL view and pass paths to
		// the native side.
		runApplication();
	}
	
	public static boolean nativeIsSigned() {
		final KrakoidSEd app = (KrakoidSEd)mContext;
		return app.isSignedIn();
	}
	
	public static void nativeSignIn() {
		final KrakoidSEd app = (KrakoidSEd)mContext;
		app.runOnUiThread(new Runnable() {
			public void run() {
				// This only starts sign-in. The outcome arrives later through onSignInSucceeded or
				// onSignInFailed, not as a return value.
				app.beginUserInitiatedSignIn();
			}
		});
	}
	
	public static void nativeSignOut() {
		final KrakoidSEd app = (KrakoidSEd)mContext;
		app.runOnUiThread(new Runnable() {
			public void run() {
				app.signOut();
			}
		});
	}
	
	public static void nativeShowAchievements() {
		KrakoidSEd app = (KrakoidSEd)mContext;
		if (!app.isSignedIn()) {
			nativeSignIn();
		}
		// The second check passes only if sign-in has already completed by then. Otherwise nothing
		// opens, and a later call after NOTIFY_SIGNIN_SUCCESS shows the screen.
		if (app.isSignedIn()) {
			app.startActivityForResult(Games.Achievements.getAchievementsIntent(app.getApiClient()), RC_UNUSED);
		}
	}
	
	public static void nativeShowLeaderboard(String leaderboard_id) {
		KrakoidSEd app = (KrakoidSEd)mContext;
		if (!app.isSignedIn()) {
			nativeSignIn();
		}
		if (app.isSignedIn()) {
			app.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(app.getApiClient(), leaderboard_id) , RC_UNUSED);
		}
	}
	
	public static void nativeShowLeaderboards() {
		KrakoidSEd app = (KrakoidSEd)mContext;
		Log.i(app.mPackageName, "nativeShowLeaderboards");
		if (!app.isSignedIn()) {
			nativeSignIn();
		}
		if (app.isSignedIn()) {
			app.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(app.getApiClient()), RC_UNUSED);
		}
	}
	
	public static void nativeSubmitScore(String leaderboard_id, int score) {
		KrakoidSEd app = (KrakoidSEd)mContext;
		if (app.isSignedIn()) {
			// The score is sent without waiting for a result, and it is silently skipped when the
			// player is signed out.
			Games.Leaderboards.submitScore(app.getApiClient(), leaderboard_id, score);
		}
	}
	
	public static void nativeUnlockAchievement(String achievementId) {
		KrakoidSEd app = (KrakoidSEd)mContext;
		if (app.isSignedIn()) {
			Games.Achievements.unlock(app.getApiClient(), achievementId);
		}
	}
	
	public static void nativeIncrementAchievement(String achievementId, int steps) {
		KrakoidSEd app = (KrakoidSEd)mContext;
		if (app.isSignedIn()) {
			Games.Achievements.increment(app.getApiClient(), achievementId, steps);
		}
	}
	
	String currentSaveName = "KrakoidSEd";
	/**
	 * This is volatile because loadFromSnapshot swaps in a new object from a background thread
	 * while native calls use it from other threads. SaveGame's own methods are synchronized.
	 */
	volatile SaveGame mSaveGame = new SaveGame();
	public static void nativeClearGameState() {
		KrakoidSEd app = (KrakoidSEd)mContext;
		// This clears only the local scores, and the cloud copy keeps them until the next save.
		app.mSaveGame.zero();
	}
	static public void nativeSetGameState(String name, int value) {
		KrakoidSEd app = (KrakoidSEd)mContext;
		// SaveGame drops the key when the value is 0 and returns 0 for missing keys, so setting 0
		// reads back as 0.
		app.mSaveGame.setLevelScore(name, value);
	}
	
	public static int nativeGetGameState(String name) {
		KrakoidSEd app = (KrakoidSEd)mContext;
		return app.mSaveGame.getLevelScore(name);
	}
	
	public static void nativeSaveToCloud(final boolean now) {
		final KrakoidSEd app = (KrakoidSEd)mContext;
		if (app.isSignedIn()) {
			try {
				// saveSnapshot blocks on await calls, so it runs on a new thread, and its status
				// is sent from that thread.
				new Thread () {
					public void run() {
						app.saveSnapshot(now);
					}
				}.start();
			} catch(Exception ex) {
				Log.e(app.mPackageName, "--- Exception ---", ex);
			}
		} else {
			// Sends the same status that saveSnapshot sends after an attempt, so native code
			// gets one completion signal either way.
			sendStatus(NOTIFY_CLOUD_DATA_SAVED);
		}
	}
	
	/**
	 * This is set only after a successful load. Each later sign-in retries until one load
	 * succeeds, and after that, loading again would not replace local progress.
	 */
	private boolean mAlreadyLoadedState = false;

	@Override
	public void onSignInSucceeded() {
		Log.i(mPackageName, "Sign-in successful!");
		if (!mAlreadyLoadedState) {
			loadFromSnapshot();
		}
		// The load runs asynchronously, so native code can receive sign-in success before any
		// cloud-data status.
		sendStatus(NOTIFY_SIGNIN_SUCCESS);
	}

	@Override
	public void onSignInFailed() {
		Log.i(mPackageName, "Sign-in failed.");
		sendStatus(NOTIFY_SIGNIN_FAILED);
	}
	
	// Max number of resolve retries
    final static int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    // Conflict resolution and retries
    Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {
        // The increment happens on entry, so the first call with 0 counts as attempt 1.
        retryCount++;
        int status = result.getStatus().getStatusCode();
        Log.i(mPackageName, "Save Result status: " + status);
        Snapshot resolvedSnapshot = null;

        // 0: OK, 4002: snapshot contents unavailable
        if (status == 0) {
            return result.getSnapshot();
        } else if (status == 4002) {
            // Even though the contents are unavailable, the snapshot is returned, so a save
            // overwrites it.
            return result.getSnapshot();
        } 
        
        // 4004: snapshot conflict
        if (status == 4004) {
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

			// Resolve between conflicts by selecting the newest snapshot
			// using a timestamp.  This isn't the best resolution method,
			// because it's based on the device's local clock.
			resolvedSnapshot = snapshot;
			// The comparison is strict, so on equal timestamps the first snapshot is kept.
			if (snapshot.getMetadata().getLastModifiedTimestamp() <
					conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
				resolvedSnapshot = conflictSnapshot;	
				Log.e(mPackageName, "Snapshot conflicts resolved");
			}
			
			// Try resolving conflict again if we have retries left
			PendingResult<Snapshots.OpenSnapshotResult> op = Games.Snapshots.resolveConflict(
					getApiClient(), result.getConflictId(), resolvedSnapshot);
			Snapshots.OpenSnapshotResult retryResult = op.await();

			// Trace: conflicts at counts 1 and 2 recurse. At count 3 a result that still conflicts
			// falls through and null is returned, while any other status recurses once more and is
			// handled there.
			if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES || retryResult.getStatus().getStatusCode() != 4004) {
				// Recursively attempt again, or take the last result unless it still conflicts
				return processSnapshotOpenResult(retryResult, retryCount);
			}
			Log.e(mPackageName, "Could not resolve snapshot conflicts");
        }
        // This is reached for unknown statuses and for conflicts that stay unresolved, and both
        // return null.
        Log.e(mPackageName, "Something wrong!!!!!!!!!!");
        // Fail, return null.
        return null;
    }
    
    void saveSnapshot(final boolean now) {
    	// The true argument creates the snapshot if it does not exist yet.
    	Snapshots.OpenSnapshotResult result = Games.Snapshots.open(getApiClient(), currentSaveName, true).await();
    	// A null snapshot means nothing is written, but NOTIFY_CLOUD_DATA_SAVED is still sent.
    	Snapshot toWrite = processSnapshotOpenResult(result, 0);
    	// This logs the snapshot's description, or "snapshot is null" when nothing was written.
    	Log.i(mPackageName, writeSnapshot(toWrite));
    	sendStatus(NOTIFY_CLOUD_DATA_SAVED);
    }
    
    private String writeSnapshot(Snapshot snapshot) {
        // Set the data payload for the snapshot

        String result = "snapshot is null";
        if(snapshot != null) {
            // The whole SaveGame JSON replaces the snapshot contents.
            snapshot.writeBytes(mSaveGame.toBytes());

            // EMPTY_CHANGE leaves metadata unchanged, and the commit is not awaited.
            Games.Snapshots.commitAndClose(getApiClient(), snapshot, SnapshotMetadataChange.EMPTY_CHANGE);

            result = snapshot.toString();
        }
        return result;
    }
	
	void loadFromSnapshot() {
		// doInBackground may block on await, while onPostExecute runs on the UI thread and only
		// logs.
		AsyncTask<Void, Void, Integer> w = new AsyncTask<Void, Void, Integer>(){
			@Override
			protected Integer doInBackground(Void... params) {
				int status;
				Log.i(mPackageName, "Opening snapshot " + currentSaveName);

				Snapshots.OpenSnapshotResult result =
						Games.Snapshots.open(getApiClient(), currentSaveName, true).await();
						status = result.getStatus().getStatusCode();
						// Only status 0 loads data. A conflict, 4004, falls into the error branch
						// unresolved.
						if (status == 0) {
							Snapshot snapshot = result.getSnapshot();
							// The object is replaced rather than mutated, and the volatile field
							// makes the new one visible to other threads.
							mSaveGame = new SaveGame(snapshot.readFully());
							// The snapshot was only read, so it is discarded instead of committed.
							Games.Snapshots.discardAndClose(getApiClient(), snapshot);
							sendStatus(NOTIFY_CLOUD_DATA_SUCCESS);
							mAlreadyLoadedState = true;
						} else {
							Log.e(mPackageName, "Error while loading: " + status);
							sendStatus(NOTIFY_CLOUD_DATA_FAILED);
						}
						return status;
			}
			
			@Override
			protected void onPostExecute(Integer status) {
				Log.i(mPackageName, "Snapshot loaded: " + status);

				// Statuses not listed here are logged only by the line above.
				switch (status) {
				case 4000:
					Log.i(mPackageName, "Error: Snapshot not found");
					break;
				case 4002:
					Log.i(mPackageName, "Error: Snapshot contents unavailable");
					break;
				case 4005:
					Log.i(mPackageName, "Error: Snapshot folder unavailable");
					break;
				}
			}
		};

		w.execute();
	}
	
	/**
	 * This is implemented in native code and is called here from background threads as well as
	 * sign-in callbacks.
	 */
	public native static void sendStatus(int status);
	public native static void showLoadingProgress(boolean show, String message);
}
