/*
 * Stand-in for Google Play services' Scope (the library is not served): an OAuth scope a
 * GoogleApiClient asks for.
 */
package com.google.android.gms.common.api;

/**
 * No equals by URI here, unlike Play services.
 */
public final class Scope
{
	private final String	mUri;

	public Scope(String uri)
	{
		mUri = uri;
	}

	@Override
	public String toString()
	{
		return mUri;
	}
}
