/*
 * Stand-in for Google Play services' DriveResource (the library is not served): a file or folder
 * of the in-memory Drive, by id.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveResource
{
	private final DriveId	mId;

	DriveResource(DriveId id)
	{
		mId = id;
	}

	public DriveId getDriveId()
	{
		return mId;
	}

	public PendingResult<MetadataResult> getMetadata(GoogleApiClient client)
	{
		return new PendingResult<>(() ->
		{
			// The root folder has no metadata here, so this gives not-found for it, unlike Play
			// services.
			Metadata	meta = DriveApi.sFiles.get(mId);
			return new MetadataResult(meta == null ? DriveApi.NOT_FOUND : Status.SUCCESS, meta);
		});
	}

	public static class MetadataResult
	{
		private final Status	mStatus;
		private final Metadata	mMetadata;

		MetadataResult(Status status, Metadata metadata)
		{
			mStatus = status;
			mMetadata = metadata;
		}

		public Status getStatus()
		{
			return mStatus;
		}

		public Metadata getMetadata()
		{
			return mMetadata;
		}
	}
}
