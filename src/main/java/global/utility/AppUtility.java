/*
 * Static helpers working from the given Context: they build the expansion file paths from the
 * package name and version code, read package info, look up resources by name and create wake
 * locks.
 */
package global.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;

public class AppUtility
{
	/**
	 * The main expansion file, main.<versionCode>.<package>.obb in the app's obb folder. Null when
	 * external storage is not mounted.
	 */
	public static String getMainObbPath(Context ctx)
	{
		return getObbPath(ctx, "main");
	}

	public static String getPatchObbPath(Context ctx)
	{
		return getObbPath(ctx, "patch");
	}

	private static String getObbPath(Context ctx, String kind)
	{
		File dir = ctx.getObbDir();
		if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return null;
		}
		// Example: version code 1 in package com.my.evolution gives patch.1.com.my.evolution.obb
		// inside getObbDir().
		String name = kind + "." + getPackageVersionCode(ctx) + "." + ctx.getPackageName() + ".obb";
		return new File(dir, name).getPath();
	}

	private static PackageInfo getPackageInfo(Context ctx)
	{
		try
		{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			// Not finding the app's own package is treated as impossible and turned into an
			// unchecked exception.
			throw new IllegalStateException(ex);
		}
	}

	public static String getPackageVersionName(Context ctx)
	{
		return getPackageInfo(ctx).versionName;
	}

	public static int getPackageVersionCode(Context ctx)
	{
		return getPackageInfo(ctx).versionCode;
	}

	public static int getResourceIdentifier(Context ctx, String name, String type)
	{
		// Returns 0 when no resource of that name and type exists.
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	/**
	 * A full wake lock, not yet acquired.
	 */
	@SuppressWarnings("deprecation")
	public static PowerManager.WakeLock newFullWakeLock(Context ctx, String tag)
	{
		PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
		return pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, tag);
	}

	public static void gc()
	{
		// Only asks the VM to collect; a collection is not guaranteed.
		System.gc();
	}
}
