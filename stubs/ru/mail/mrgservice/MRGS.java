/*
 * Stand-in for MRGS (the MRGS SDK, not available here): the SDK's clock.
 */
package ru.mail.mrgservice;

public class MRGS
{
	public static int timeUnix()
	{
		return (int)(System.currentTimeMillis() / 1000);
	}
}
