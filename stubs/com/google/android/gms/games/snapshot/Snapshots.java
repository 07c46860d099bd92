// Stand-in for Play Games' saved games: snapshots are kept in memory by name for the whole run,
// across clients. A commit from a copy opened before the stored snapshot last changed is kept as
// a conflict, which open reports (status 4004) until resolveConflict settles it. Each opened copy
// stays in openCopies until it is committed, discarded or used to resolve a conflict.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Snapshots {
	private final Map<String, Snapshot> mStored = new HashMap<String, Snapshot>();
	private final Map<String, List<Snapshot>> mConflicts = new HashMap<String, List<Snapshot>>();
	public final Set<Snapshot> openCopies = new HashSet<Snapshot>();

	public static class OpenSnapshotResult {
		private final Status mStatus;
		private final Snapshot mSnapshot;
		private final Snapshot mConflictingSnapshot;

		OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot) {
			mStatus = new Status(statusCode);
			mSnapshot = snapshot;
			mConflictingSnapshot = conflictingSnapshot;
		}

		public Status getStatus() {
			return mStatus;
		}

		public Snapshot getSnapshot() {
			return mSnapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return mConflictingSnapshot;
		}

		/**
		 * Here the conflict id is the snapshot's name, not a separate id issued by Play Games.
		 */
		public String getConflictId() {
			return mConflictingSnapshot == null ? null : mSnapshot.mName;
		}
	}

	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
		Snapshot stored = mStored.get(name);
		if (stored == null && !createIfNotFound) {
			return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(4000, null, null));
		}
		Snapshot copy = stored == null ? new Snapshot(name, 0, new byte[0], 0)
				: new Snapshot(name, stored.mBaseVersion, stored.mContents, stored.mLastModified);
		openCopies.add(copy);
		List<Snapshot> conflicts = mConflicts.get(name);
		if (conflicts != null && !conflicts.isEmpty()) {
			return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(4004, copy, conflicts.get(0)));
		}
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(0, copy, null));
	}

	public synchronized void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
		openCopies.remove(snapshot);
	}

	/**
	 * Returns nothing and ignores the client, whereas Play Games' commitAndClose returns a pending
	 * commit result and needs a connected client.
	 */
	public synchronized void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		openCopies.remove(snapshot);
		Snapshot stored = mStored.get(snapshot.mName);
		if (snapshot.mBaseVersion != (stored == null ? 0 : stored.mBaseVersion)) {
			snapshot.mLastModified = System.currentTimeMillis();
			if (!mConflicts.containsKey(snapshot.mName)) mConflicts.put(snapshot.mName, new ArrayList<Snapshot>());
			mConflicts.get(snapshot.mName).add(snapshot);
		} else {
			store(snapshot);
		}
	}

	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		mConflicts.get(conflictId).remove(0);
		openCopies.remove(snapshot);
		store(snapshot);
		return open(client, conflictId, true);
	}

	private void store(Snapshot snapshot) {
		Snapshot stored = mStored.get(snapshot.mName);
		int version = stored == null ? 1 : stored.mBaseVersion + 1;
		mStored.put(snapshot.mName, new Snapshot(snapshot.mName, version, snapshot.mContents, System.currentTimeMillis()));
	}
}
