/*
 * Stand-in for Google Play Games services (the library is not served). Achievements keeps each
 * achievement's unlocked state and steps for the process; isUnlocked and getSteps read them.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Games
{
	public static final Api		API = new Api("Games.API");
	public static final Scope	SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static class Achievements
	{
		private static final Set<String>			sUnlocked = new HashSet<>();
		private static final Map<String, Integer>	sSteps = new HashMap<>();

		public static void unlock(GoogleApiClient client, String id)
		{
			sUnlocked.add(id);
		}

		public static void increment(GoogleApiClient client, String id, int numSteps)
		{
			// Steps grow without bound and never unlock here; Play Games unlocks an incremental
			// achievement when it reaches its total.
			sSteps.put(id, getSteps(id) + numSteps);
		}

		public static void setSteps(GoogleApiClient client, String id, int numSteps)
		{
			sSteps.put(id, numSteps);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public static boolean isUnlocked(String id)
		{
			return sUnlocked.contains(id);
		}

		public static int getSteps(String id)
		{
			Integer		steps = sSteps.get(id);
			return steps == null ? 0 : steps;
		}
	}
}
