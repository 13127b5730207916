/*
 * Stand-in for MRGS's MRGSSamsungBilling (the MRGS SDK, not available here): Samsung IAP counts as
 * installed when its package is; install opens its page in the Samsung store. The IAP listener is
 * kept for tests to call.
 */
package ru.mail.mrgservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MRGSSamsungBilling
{
	public interface IapListener
	{
		void onError(boolean isNotExist, boolean isNotValid);
		void needUpgrade(String message);
	}

	static final String IAP_PACKAGE = "com.sec.android.iap";
	private static final MRGSSamsungBilling sInstance = new MRGSSamsungBilling();
	static IapListener sListener;

	public static MRGSSamsungBilling instance()
	{
		return sInstance;
	}

	public static boolean isInstalledIapPackage(Context context)
	{
		return MRGSBilling.isInstalled(context, IAP_PACKAGE);
	}

	public void setIapListener(IapListener listener)
	{
		sListener = listener;
	}

	// Tests only: the listener Samsung IAP would tell.
	public IapListener getIapListener()
	{
		return sListener;
	}

	public void stop()
	{
		sListener = null;
	}

	public static void installIAP()
	{
		installOrUpdateIAP("install");
	}

	public static void installOrUpdateIAP(String message)
	{
		MRGSLog.vp("Samsung IAP install: " + message);
		MRGService.sApp.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + IAP_PACKAGE))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
