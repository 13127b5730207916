/*
 * Stand-in for the social library's wall post; the network gives it an id once posted.
 */
package com.my.mcsocial;

public class MCSPost
{
	public String       message;
	public String       name;
	public String       caption;
	public String       description;
	public String       link;
	public String       imageURL;
	String              mPostId;

	public String postId()
	{
		return mPostId;
	}
}
