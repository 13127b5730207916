/*
 * Stand-in for MRGS's MRGSPushNotification (the MRGS SDK, not available here): a local push, its
 * message, id and time (Unix seconds).
 */
package ru.mail.mrgservice;

public class MRGSPushNotification
{
	final String mMessage;
	private final int mId;
	final int mTime;

	private MRGSPushNotification(String message, int id, int time)
	{
		mMessage = message;
		mId = id;
		mTime = time;
	}

	public static MRGSPushNotification create(String message, int id, int time)
	{
		return new MRGSPushNotification(message, id, time);
	}

	public int getId()
	{
		return mId;
	}
}
