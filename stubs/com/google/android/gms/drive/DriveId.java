/*
 * Stand-in for Google Play services' DriveId (the library is not served): the one instance the
 * in-memory Drive hands out for each file.
 */
package com.google.android.gms.drive;

/**
 * No equals, unlike Play services' DriveId.
 */
public class DriveId
{
	private final int		mId;

	DriveId(int id)
	{
		mId = id;
	}

	@Override
	public String toString()
	{
		return "DriveId:" + mId;
	}
}
