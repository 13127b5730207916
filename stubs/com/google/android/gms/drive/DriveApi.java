/*
 * Stand-in for Google Play services' DriveApi (the library is not served). Holds the in-memory
 * Drive of this process: one root folder with titled files and their bytes.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DriveApi
{
	static final Status						NOT_FOUND = new Status(1502);
	static final Map<DriveId, Metadata>		sFiles = new LinkedHashMap<>();
	static final Map<DriveId, byte[]>		sData = new HashMap<>();
	static final DriveFolder				sRoot = new DriveFolder(new DriveId(0));

	/**
	 * The client is ignored here, so calls work while it is not connected; Play services throws
	 * IllegalStateException then.
	 */
	public DriveFolder getRootFolder(GoogleApiClient client)
	{
		return sRoot;
	}

	public DriveFile getFile(GoogleApiClient client, DriveId id)
	{
		return new DriveFile(id);
	}

	public PendingResult<ContentsResult> newContents(GoogleApiClient client)
	{
		return new PendingResult<>(() -> new ContentsResult(Status.SUCCESS, new Contents(new byte[0])));
	}

	public PendingResult<Status> discardContents(GoogleApiClient client, final Contents contents)
	{
		return new PendingResult<>(() ->
		{
			contents.close();
			return Status.SUCCESS;
		});
	}

	public static class ContentsResult
	{
		private final Status	mStatus;
		private final Contents	mContents;

		ContentsResult(Status status, Contents contents)
		{
			mStatus = status;
			mContents = contents;
		}

		public Status getStatus()
		{
			return mStatus;
		}

		public Contents getContents()
		{
			return mContents;
		}
	}

	public static class MetadataBufferResult
	{
		private final Status			mStatus;
		private final MetadataBuffer	mBuffer;

		MetadataBufferResult(Status status, MetadataBuffer buffer)
		{
			mStatus = status;
			mBuffer = buffer;
		}

		public Status getStatus()
		{
			return mStatus;
		}

		public MetadataBuffer getMetadataBuffer()
		{
			return mBuffer;
		}
	}
}
