// Stand-in for Play Games' Snapshot: an open copy of a saved game's bytes, with the version of
// the stored snapshot it was opened from.
package com.google.android.gms.games.snapshot;

public class Snapshot implements SnapshotMetadata {
	final String mName;
	final int mBaseVersion;
	byte[] mContents;
	long mLastModified;

	Snapshot(String name, int baseVersion, byte[] contents, long lastModified) {
		mName = name;
		mBaseVersion = baseVersion;
		mContents = contents;
		mLastModified = lastModified;
	}

	public SnapshotMetadata getMetadata() {
		return this;
	}

	public long getLastModifiedTimestamp() {
		return mLastModified;
	}

	public byte[] readFully() {
		return mContents.clone();
	}

	public boolean writeBytes(byte[] content) {
		mContents = content.clone();
		return true;
	}

	@Override
	public String toString() {
		return "Snapshot " + mName + " v" + mBaseVersion + ": " + new String(mContents);
	}
}
