/*
 * Shared helpers for the tests: a launch, a run of the main looper to idle, a bounded wait, and a
 * read of Unity messages, which are taken from log lines under tag Unity in the form
 * GameObject.method: data.
 */
package com.my.evolution;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the launcher does and reads what Unity received. */
public final class Launch
{
	/**
	 * messages builds its prefix from this name, so it must match the one given to
	 * setUnityCallbackClassName.
	 */
	public static final String CALLBACK_OBJECT = "GameObject";

	/** Launches with useSingleApk=true and names the Unity callback object. */
	public static MainActivity start()
	{
		// setup runs create, start and resume. The callback name is set afterwards, and idle then
		// runs whatever was posted in the meantime.
		MainActivity activity = controller(true).setup().get();
		activity.setUnityCallbackClassName(CALLBACK_OBJECT);
		idle();
		return activity;
	}

	public static ActivityController<MainActivity> controller(boolean useSingleApk)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
			.putExtra("useSingleApk", useSingleApk);
		return Robolectric.buildActivity(MainActivity.class, intent);
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static boolean await(BooleanSupplier condition)
	{
		// Uses wall-clock time. The condition is checked after each idle pass, with 20 ms sleeps
		// in between, and the method gives false after 10 s or on interrupt.
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			idle();
			if (condition.getAsBoolean())
			{
				return true;
			}
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException ex)
			{
				return false;
			}
		}
	}

	/** The data of every message Unity received for the method, in order. */
	public static List<String> messages(String method)
	{
		// For method OnDrive the prefix is "GameObject.OnDrive: ", and only the text after it is
		// kept.
		String prefix = CALLBACK_OBJECT + "." + method + ": ";
		List<String> result = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			if (item.msg.startsWith(prefix))
			{
				result.add(item.msg.substring(prefix.length()));
			}
		}
		return result;
	}
}
