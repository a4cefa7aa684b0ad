// Stand-in for a pending service call: the stand-in services answer at once, so the result goes
// straight to the callback.
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) { this.result = result; }
	public void setResultCallback(ResultCallback<R> callback) { callback.onResult(result); }
}
