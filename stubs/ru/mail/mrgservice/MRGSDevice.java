/*
 * Stand-in for MRGS's MRGSDevice (the MRGS SDK, not available here): an open UDID made at random
 * once and kept in the app's preferences.
 */
package ru.mail.mrgservice;

import android.content.SharedPreferences;

import java.util.UUID;

public class MRGSDevice
{
	private static final MRGSDevice sInstance = new MRGSDevice();

	public static MRGSDevice instance()
	{
		return sInstance;
	}

	public String getOpenUDID()
	{
		SharedPreferences prefs = MRGService.prefs();
		String udid = prefs.getString("udid", null);
		if (udid == null)
		{
			udid = UUID.randomUUID().toString();
			prefs.edit().putString("udid", udid).apply();
		}
		return udid;
	}
}
