/*
 * Stand-in for Google Play services' ConnectionResult (the library is not served). The reason a
 * GoogleApiClient failed to connect; this stand-in never offers a resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult
{
	public static final int INVALID_ACCOUNT = 5;

	private final int		mErrorCode;

	public ConnectionResult(int errorCode)
	{
		mErrorCode = errorCode;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	/**
	 * Always false here; Play services returns true when the result carries a resolution
	 * PendingIntent.
	 */
	public boolean hasResolution()
	{
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		throw new IntentSender.SendIntentException("No resolution for error " + mErrorCode);
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{errorCode=" + mErrorCode + ", resolution=null}";
	}
}
