/*
 * Stand-in for the social library's user record; tests build the signed-in person and friends.
 */
package com.my.mcsocial;

public class MCSUser
{
	private String      mUserId;
	private String      mNick;
	private String      mFullName;
	private String      mAvatarUrl;

	public MCSUser(String userId, String nick, String fullName, String avatarUrl)
	{
		mUserId = userId;
		mNick = nick;
		mFullName = fullName;
		mAvatarUrl = avatarUrl;
	}

	public String userId()
	{
		return mUserId;
	}

	public String nick()
	{
		return mNick;
	}

	public String fullName()
	{
		return mFullName;
	}

	/**
	 * The avatar scaled to the asked size.
	 */
	public String getAvatarUrl(int width, int height)
	{
		return mAvatarUrl + "?width=" + width + "&height=" + height;
	}
}
