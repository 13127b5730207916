/*
 * Stand-in for the social library's auth info: the token and secret of the current session.
 */
package com.my.mcsocial;

public class MCSAuthInfo
{
	private String      mAccessToken;
	private String      mTokenSecret;

	MCSAuthInfo(String accessToken, String tokenSecret)
	{
		mAccessToken = accessToken;
		mTokenSecret = tokenSecret;
	}

	public String accessToken()
	{
		return mAccessToken;
	}

	public String tokenSecret()
	{
		return mTokenSecret;
	}
}
