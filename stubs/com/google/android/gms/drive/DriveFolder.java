/*
 * Stand-in for Google Play services' DriveFolder (the library is not served). The root folder of
 * the in-memory Drive: queries its files, creates files, and tells the change listeners of
 * connected clients when a file is created or committed.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.DriveEvent;
import com.google.android.gms.drive.query.Query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DriveFolder extends DriveResource
{
	private final Map<DriveEvent.Listener<ChangeEvent>, GoogleApiClient>	mListeners = new LinkedHashMap<>();

	DriveFolder(DriveId id)
	{
		super(id);
	}

	public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, final Query query)
	{
		return new PendingResult<>(() ->
		{
			ArrayList<Metadata>		found = new ArrayList<>();
			for (Metadata meta : DriveApi.sFiles.values())
			{
				if (query.matches(meta))
				{
					found.add(meta);
				}
			}
			return new DriveApi.MetadataBufferResult(Status.SUCCESS, new MetadataBuffer(found));
		});
	}

	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, final MetadataChangeSet changeSet, final Contents contents)
	{
		return new PendingResult<>(() ->
		{
			DriveId		id = new DriveId(DriveApi.sFiles.size() + 1);
			// The change set's MIME type is dropped here; Play services keeps it in the file's
			// metadata.
			DriveApi.sFiles.put(id, new Metadata(id, changeSet.mTitle));
			DriveApi.sData.put(id, contents.written());
			changed(id);
			return new DriveFileResult(Status.SUCCESS);
		});
	}

	public void addChangeListener(GoogleApiClient client, DriveEvent.Listener<ChangeEvent> listener)
	{
		mListeners.put(listener, client);
	}

	public void removeChangeListener(GoogleApiClient client, DriveEvent.Listener<ChangeEvent> listener)
	{
		mListeners.remove(listener);
	}

	void changed(DriveId id)
	{
		for (Map.Entry<DriveEvent.Listener<ChangeEvent>, GoogleApiClient> entry : new ArrayList<>(mListeners.entrySet()))
		{
			if (entry.getValue().isConnected())
			{
				entry.getKey().onEvent(new ChangeEvent(id));
			}
		}
	}

	public static class DriveFileResult
	{
		private final Status	mStatus;

		DriveFileResult(Status status)
		{
			mStatus = status;
		}

		public Status getStatus()
		{
			return mStatus;
		}
	}
}
