/*
 * Stand-in for the social library's activity hooks: it tracks the started activity, where the
 * networks show their dialogs.
 */
package com.my.mcsocial;

import android.app.Activity;

public class MCSLifecycle
{
	static Activity     sActivity;

	public static void onCreate(Activity activity)
	{
		sActivity = activity;
	}

	public static void onStart(Activity activity)
	{
		sActivity = activity;
	}

	public static void onStop(Activity activity)
	{
		if (sActivity == activity)
		{
			sActivity = null;
		}
	}
}
