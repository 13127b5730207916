/*
 * Stand-in for Google Play services' ResultCallback (the library is not served).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R>
{
	void onResult(R result);
}
