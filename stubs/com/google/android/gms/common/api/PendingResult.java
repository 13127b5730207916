/*
 * Stand-in for Google Play services' PendingResult (the library is not served). The work runs on
 * the main looper right after the call that made it; the result callback follows it there.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * Work runs on the main thread here, unlike Play services.
 */
public class PendingResult<R>
{
	private R				mResult;

	public PendingResult(final Supplier<R> work)
	{
		post(() -> mResult = work.get());
	}

	public void setResultCallback(final ResultCallback<R> callback)
	{
		post(() -> callback.onResult(mResult));
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
