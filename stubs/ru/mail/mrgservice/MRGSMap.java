/*
 * Stand-in for MRGS's MRGSMap (the MRGS SDK, not available here): a map keeping insertion order.
 */
package ru.mail.mrgservice;

import java.util.LinkedHashMap;

public class MRGSMap extends LinkedHashMap<String, Object>
{
	public Object objectForKey(String key)
	{
		return get(key);
	}
}
