/*
 * Stand-in for Google Play services' Status (the library is not served): the outcome of a call,
 * a success when its code is 0.
 */
package com.google.android.gms.common.api;

public class Status
{
	public static final Status SUCCESS = new Status(0);

	private final int		mStatusCode;

	public Status(int statusCode)
	{
		mStatusCode = statusCode;
	}

	public boolean isSuccess()
	{
		// Play services also counts negative codes as success.
		return mStatusCode == 0;
	}

	@Override
	public String toString()
	{
		return "Status{statusCode=" + mStatusCode + "}";
	}
}
