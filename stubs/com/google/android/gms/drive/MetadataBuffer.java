/*
 * Stand-in for Google Play services' MetadataBuffer (the library is not served): the files a
 * query found, emptied by close.
 */
package com.google.android.gms.drive;

import java.util.List;

/**
 * Not iterable here, unlike Play services' MetadataBuffer.
 */
public class MetadataBuffer
{
	private final List<Metadata>	mItems;

	MetadataBuffer(List<Metadata> items)
	{
		mItems = items;
	}

	public int getCount()
	{
		return mItems.size();
	}

	public Metadata get(int index)
	{
		return mItems.get(index);
	}

	public void close()
	{
		mItems.clear();
	}
}
