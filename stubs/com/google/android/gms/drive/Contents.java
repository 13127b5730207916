/*
 * Stand-in for Google Play services' Contents (the library is not served): an open file's bytes to
 * read, and what is written to it until it is created or committed. Discarded contents can't be
 * read or written.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Contents
{
	private final byte[]				mData;
	private final ByteArrayOutputStream	mOut = new ByteArrayOutputStream();
	private boolean						mClosed;

	Contents(byte[] data)
	{
		mData = data;
	}

	/**
	 * Reads work in any mode here; Play services allows them only in read-only mode.
	 */
	public InputStream getInputStream()
	{
		checkOpen();
		return new ByteArrayInputStream(mData);
	}

	public OutputStream getOutputStream()
	{
		checkOpen();
		return mOut;
	}

	void close()
	{
		mClosed = true;
	}

	private void checkOpen()
	{
		if (mClosed)
		{
			throw new IllegalStateException("Contents already closed");
		}
	}

	byte[] written()
	{
		return mOut.toByteArray();
	}
}
