/*
 * Stand-in for MRGS's MRGSUsers (the MRGS SDK, not available here): user ids kept in the app's
 * preferences; authorizing a registered id makes it the current user.
 */
package ru.mail.mrgservice;

import java.util.Set;
import java.util.TreeSet;

public class MRGSUsers
{
	private static final MRGSUsers sInstance = new MRGSUsers();
	static String sCurrent;

	public static MRGSUsers instance()
	{
		return sInstance;
	}

	private Set<String> ids()
	{
		return new TreeSet<String>(MRGService.prefs().getStringSet("users", new TreeSet<String>()));
	}

	public MRGSList getAllUsers()
	{
		MRGSList users = new MRGSList();
		for (String id : ids())
		{
			MRGSMap user = new MRGSMap();
			user.put("userId", id);
			users.add(user);
		}
		return users;
	}

	public void removeAllUser()
	{
		MRGService.prefs().edit().remove("users").apply();
		sCurrent = null;
	}

	public String registerNewUser(String userId)
	{
		Set<String> ids = ids();
		ids.add(userId);
		MRGService.prefs().edit().putStringSet("users", ids).apply();
		return userId;
	}

	public boolean authorizationUserWithId(String userId)
	{
		if (!ids().contains(userId))
		{
			return false;
		}
		sCurrent = userId;
		return true;
	}

	public String getCurrentUserId()
	{
		return sCurrent;
	}
}
