/*
 * Stand-in for MRGS's MRGSJson (the MRGS SDK, not available here): a map as JSON text.
 */
package ru.mail.mrgservice;

import org.json.JSONObject;

public class MRGSJson
{
	public static String stringWithMap(MRGSMap map)
	{
		return new JSONObject(map).toString();
	}
}
