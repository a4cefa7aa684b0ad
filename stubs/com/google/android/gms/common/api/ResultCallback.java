// Stand-in for the callback that receives a service call's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
