/*
 * Stand-in for Google Play services' Contents (the library is not served): an open file's bytes to
 * read, and what is written to it until it is created or committed.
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

	Contents(byte[] data)
	{
		mData = data;
	}

	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(mData);
	}

	public OutputStream getOutputStream()
	{
		return mOut;
	}

	byte[] written()
	{
		return mOut.toByteArray();
	}
}
