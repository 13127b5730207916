/*
 * Stand-in for Google Play services' MetadataChangeSet (the library is not served): the title and
 * MIME type a new file gets.
 */
package com.google.android.gms.drive;

public class MetadataChangeSet
{
	final String			mTitle;
	final String			mMimeType;

	private MetadataChangeSet(Builder builder)
	{
		mTitle = builder.mTitle;
		mMimeType = builder.mMimeType;
	}

	public static class Builder
	{
		private String		mTitle;
		private String		mMimeType;

		public Builder setTitle(String title)
		{
			mTitle = title;
			return this;
		}

		public Builder setMimeType(String mimeType)
		{
			mMimeType = mimeType;
			return this;
		}

		public MetadataChangeSet build()
		{
			return new MetadataChangeSet(this);
		}
	}
}
