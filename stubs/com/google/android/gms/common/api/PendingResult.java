// Stand-in for Play services' PendingResult: the in-memory calls are done at once, so await()
// hands back the result that was made.
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	/**
	 * Returns at once; the Play services await blocks until the result is ready.
	 */
	public R await() {
		return mResult;
	}
}
