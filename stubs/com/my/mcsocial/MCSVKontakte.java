/*
 * Stand-in for the social library's VKontakte network (see MCSocial); its id is "Vkontakte".
 */
package com.my.mcsocial;

public class MCSVKontakte extends MCSocial
{
	private static final MCSVKontakte sInstance = new MCSVKontakte();

	public static MCSVKontakte instance()
	{
		return sInstance;
	}

	@Override
	public String socialId()
	{
		return "Vkontakte";
	}
}
