/*
 * Stand-in for the social library's error, carrying a description of what failed.
 */
package com.my.mcsocial;

public class MCSocialException extends Exception
{
	public MCSocialException(String description)
	{
		super(description);
	}

	public String getDescription()
	{
		return getMessage();
	}
}
