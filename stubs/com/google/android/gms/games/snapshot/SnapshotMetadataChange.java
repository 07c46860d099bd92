// Stand-in for Play Games' SnapshotMetadataChange: only the empty change, which leaves the
// metadata as it is.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
	public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
