/*
 * Stand-in for the social sign-in library's network base (sign-in services are not rebuilt).
 * Each network keeps in memory the person a test signs in (setPerson) with their friends; login
 * fails without one. Auth info exists only while logged in, and wall posts are kept.
 */
package com.my.mcsocial;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class MCSocial
{
	public interface LoginCallback
	{
		void onSuccess(MCSocial social);
		void onError(MCSocial social, MCSocialException exception);
	}

	public interface UserCallback
	{
		void onSuccess(MCSocial social, MCSUser user);
		void onError(MCSocial social, MCSocialException exception);
	}

	public interface UserIdsCallback
	{
		void onSuccess(MCSocial social, List<String> userIds);
		void onError(MCSocial social, MCSocialException exception);
	}

	public interface UserListCallback
	{
		void onSuccess(MCSocial social, List<MCSUser> users);
		void onError(MCSocial social, MCSocialException exception);
	}

	public interface PostOnWallCallback
	{
		void onSuccess(MCSocial social, MCSPost post);
		void onError(MCSocial social, MCSocialException exception);
	}

	private MCSUser             mPerson;
	private List<MCSUser>       mFriends = new ArrayList<MCSUser>();
	private MCSAuthInfo         mAuthInfo;
	private List<MCSPost>       mPosts = new ArrayList<MCSPost>();

	/**
	 * Everything is kept in memory, so there is nothing to set up.
	 */
	public static void init(Context ctx)
	{
	}

	public abstract String socialId();

	/**
	 * For tests: the person who signs in and their friends (null: nobody). It ends any session
	 * and starts an empty wall.
	 */
	public void setPerson(MCSUser me, List<MCSUser> friends)
	{
		mPerson = me;
		mFriends = friends == null ? new ArrayList<MCSUser>() : friends;
		mAuthInfo = null;
		mPosts = new ArrayList<MCSPost>();
	}

	/**
	 * For tests: the posts made on the wall, in order.
	 */
	public List<MCSPost> posts()
	{
		return mPosts;
	}

	public boolean isLoggedIn()
	{
		return mAuthInfo != null;
	}

	public MCSAuthInfo getAuthInfo()
	{
		return mAuthInfo;
	}

	public void login(LoginCallback callback)
	{
		if (mPerson == null)
		{
			callback.onError(this, new MCSocialException("No account to sign in to " + socialId()));
			return;
		}
		mAuthInfo = new MCSAuthInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		callback.onSuccess(this);
	}

	public void logout()
	{
		mAuthInfo = null;
	}

	private MCSocialException notLoggedIn()
	{
		return new MCSocialException("Not logged in to " + socialId());
	}

	public void getCurrentUser(UserCallback callback)
	{
		if (!isLoggedIn())
		{
			callback.onError(this, notLoggedIn());
			return;
		}
		callback.onSuccess(this, mPerson);
	}

	public void getFriendsIds(UserIdsCallback callback)
	{
		if (!isLoggedIn())
		{
			callback.onError(this, notLoggedIn());
			return;
		}
		List<String>    ids = new ArrayList<String>();
		for (MCSUser friend : mFriends)
		{
			ids.add(friend.userId());
		}
		callback.onSuccess(this, ids);
	}

	public void getUsers(List<String> userIds, UserListCallback callback)
	{
		if (!isLoggedIn())
		{
			callback.onError(this, notLoggedIn());
			return;
		}
		List<MCSUser>   known = new ArrayList<MCSUser>(mFriends);
		List<MCSUser>   users = new ArrayList<MCSUser>();
		known.add(mPerson);
		for (String id : userIds)
		{
			MCSUser     found = null;
			for (MCSUser user : known)
			{
				if (user.userId().equals(id))
				{
					found = user;
				}
			}
			if (found == null)
			{
				callback.onError(this, new MCSocialException("Unknown user " + id));
				return;
			}
			users.add(found);
		}
		callback.onSuccess(this, users);
	}

	public void postOnWall(MCSPost post, PostOnWallCallback callback)
	{
		if (!isLoggedIn())
		{
			callback.onError(this, notLoggedIn());
			return;
		}
		post.mPostId = socialId() + "_" + mPerson.userId() + "_" + (mPosts.size() + 1);
		mPosts.add(post);
		callback.onSuccess(this, post);
	}

	/**
	 * Shows the post's text in the current activity; Share posts it, cancel reports an error.
	 */
	public void postOnWallDialog(final MCSPost post, final PostOnWallCallback callback)
	{
		new AlertDialog.Builder(MCSLifecycle.sActivity)
			.setTitle(post.name)
			.setMessage(post.message)
			.setPositiveButton("Share", (dialog, which) -> postOnWall(post, callback))
			.setOnCancelListener(dialog -> callback.onError(this, new MCSocialException("Cancelled")))
			.show();
	}
}
