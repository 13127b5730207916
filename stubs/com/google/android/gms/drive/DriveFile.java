/*
 * Stand-in for Google Play services' DriveFile (the library is not served). Opens a file's
 * contents of the in-memory Drive (read: its bytes; write: empty, replacing them on commit).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveFile extends DriveResource
{
	/**
	 * These values differ from Play services' mode constants.
	 */
	public static final int		MODE_READ_ONLY = 1;
	public static final int		MODE_WRITE_ONLY = 2;

	DriveFile(DriveId id)
	{
		super(id);
	}

	/**
	 * The progress listener is never called here.
	 */
	public PendingResult<DriveApi.ContentsResult> openContents(GoogleApiClient client, final int mode, Object progressListener)
	{
		return new PendingResult<>(() ->
		{
			byte[]		data = DriveApi.sData.get(getDriveId());
			if (data == null)
			{
				return new DriveApi.ContentsResult(DriveApi.NOT_FOUND, null);
			}
			return new DriveApi.ContentsResult(Status.SUCCESS, new Contents(mode == MODE_WRITE_ONLY ? new byte[0] : data));
		});
	}

	public PendingResult<Status> commitAndCloseContents(GoogleApiClient client, final Contents contents)
	{
		return new PendingResult<>(() ->
		{
			if (!DriveApi.sData.containsKey(getDriveId()))
			{
				return DriveApi.NOT_FOUND;
			}
			DriveApi.sData.put(getDriveId(), contents.written());
			DriveApi.sRoot.changed(getDriveId());
			return Status.SUCCESS;
		});
	}
}
