/*
 * Stand-in for MRGService, the MRGS SDK's entry (the SDK is not available here): keeps the
 * delegates, the app and the started activity, starts AdmanTracker, tells the push delegate of a
 * tapped notification and logs the GA calls. MRGS state kept for one app is dropped when another
 * app (each test's own) starts.
 */
package ru.mail.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.my.android.adman.AdmanTracker;

public class MRGService
{
	private static final MRGService sInstance = new MRGService();
	static Context sApp;
	static Activity sActivity;
	static MRGSServerData.MRGSServerDataDelegate sServerData;
	static MRGSBillingDelegate sBilling;
	static MRGSPushNotificationHandler.MRGSPushNotificationDelegate sPush;
	static MRGSPromoCodes.MRGSPromoCodesDelegate sPromo;
	private MRGSAdman mAdman;

	public static MRGService instance()
	{
		return sInstance;
	}

	public static void service(Context app, String mrgsAppId, MRGSServerData.MRGSServerDataDelegate serverData,
							MRGSBillingDelegate billing,
							MRGSPushNotificationHandler.MRGSPushNotificationDelegate push,
							MRGSPromoCodes.MRGSPromoCodesDelegate promo)
	{
		own(app);
		sServerData = serverData;
		sBilling = billing;
		sPush = push;
		sPromo = promo;
		AdmanTracker.init(app, mrgsAppId);
		MRGSLog.vp("MRGS started, app " + mrgsAppId);
	}

	static void own(Context context)
	{
		Context app = context.getApplicationContext();
		if (app != sApp)
		{
			sApp = app;
			sActivity = null;
			MRGSUsers.sCurrent = null;
			MRGSBilling.sInstance = new MRGSBilling();
			MRGSSamsungBilling.sListener = null;
			MRGSLocalPushService.start(app);
		}
	}

	static SharedPreferences prefs()
	{
		return sApp.getSharedPreferences("mrgs", Context.MODE_PRIVATE);
	}

	// A start from a tapped notification tells the push delegate.
	public void onStart(Activity activity)
	{
		sActivity = activity;
		Intent intent = activity.getIntent();
		if (intent != null && intent.hasExtra(MRGSLocalPushService.EXTRA_ID))
		{
			int id = intent.getIntExtra(MRGSLocalPushService.EXTRA_ID, 0);
			intent.removeExtra(MRGSLocalPushService.EXTRA_ID);
			sPush.clickOnNotification(id, intent.getStringExtra(MRGSLocalPushService.EXTRA_TITLE),
					intent.getStringExtra(MRGSLocalPushService.EXTRA_MSG), true);
		}
	}

	public void onStop(Activity activity)
	{
		if (sActivity == activity)
		{
			sActivity = null;
		}
	}

	public void sendGAScreen(String screen)
	{
		MRGSLog.vp("GA screen: " + screen);
	}

	public void sendGATimings(String category, long time, String name, String label)
	{
		MRGSLog.vp("GA timings: " + category + ", " + time + " ms, " + name + ", " + label);
	}

	public static void sendHandleException(String description, String name)
	{
		MRGSLog.vp("GA exception " + name + ": " + description);
	}

	public void admanSetDelegateAndName(MRGSAdman.Delegate delegate, String name)
	{
		mAdman = new MRGSAdman(sApp, delegate, name);
	}

	public void admanStartShow()
	{
		mAdman.show(sActivity);
	}

	public void admanReload()
	{
		mAdman.reload();
	}
}
