/*
 * Keeps the running Application in a static field so other code can reach it through instance(),
 * and starts MRGS on request with the delegates the caller supplies.
 */
package com.my.evolution;

import android.app.Application;

import ru.mail.mrgservice.MRGSBillingDelegate;
import ru.mail.mrgservice.MRGSPromoCodes;
import ru.mail.mrgservice.MRGSPushNotificationHandler;
import ru.mail.mrgservice.MRGSServerData;
import ru.mail.mrgservice.MRGService;

public class MainApplication extends Application
{
	private static MainApplication sInstance;

	/**
	 * Null until onCreate has run.
	 */
	public static MainApplication instance()
	{
		return sInstance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		sInstance = this;
	}

	/**
	 * Starts MRGS with this app's MRGS id and hands it the four delegates.
	 */
	public void initMRGS(MRGSServerData.MRGSServerDataDelegate serverData,
						MRGSBillingDelegate billing,
						MRGSPushNotificationHandler.MRGSPushNotificationDelegate push,
						MRGSPromoCodes.MRGSPromoCodesDelegate promo)
	{
		// The MRGS app id is read from string resources, so changing the id means changing that
		// resource, not this call.
		MRGService.service(this, getString(R.string.mrgs_app_id), serverData, billing, push, promo);
	}
}
