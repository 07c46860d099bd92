// Stand-in for Play Games' SnapshotMetadata: when the snapshot was last changed.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
	long getLastModifiedTimestamp();
}
