/*
 * Stand-in for the social library's Facebook network (see MCSocial); its id is "Facebook".
 */
package com.my.mcsocial;

public class MCSFacebook extends MCSocial
{
	private static final MCSFacebook sInstance = new MCSFacebook();

	public static MCSFacebook instance()
	{
		return sInstance;
	}

	@Override
	public String socialId()
	{
		return "Facebook";
	}
}
