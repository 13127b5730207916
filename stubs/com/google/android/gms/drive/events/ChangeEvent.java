/*
 * Stand-in for Google Play services' ChangeEvent (the library is not served): names the file of
 * the in-memory Drive that was created or committed.
 */
package com.google.android.gms.drive.events;

import com.google.android.gms.drive.DriveId;

public class ChangeEvent implements DriveEvent
{
	private final DriveId	mId;

	public ChangeEvent(DriveId id)
	{
		mId = id;
	}

	public DriveId getDriveId()
	{
		return mId;
	}
}
