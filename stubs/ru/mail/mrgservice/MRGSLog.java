/*
 * Stand-in for MRGS's MRGSLog (the MRGS SDK, not available here): logs under the tag "MRGS".
 */
package ru.mail.mrgservice;

import android.util.Log;

public class MRGSLog
{
	public static void vp(String message)
	{
		Log.v("MRGS", message);
	}
}
