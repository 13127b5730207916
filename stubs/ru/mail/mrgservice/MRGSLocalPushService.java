/*
 * Stand-in for MRGS's MRGSLocalPushService (the MRGS SDK, not available here): schedules each
 * local push with AlarmManager and keeps it pending until it fires or is removed. When it fires
 * (to this receiver, registered at MRGS start) it posts the notification, whose tap opens the app,
 * and tells the push delegate.
 */
package ru.mail.mrgservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.TreeMap;

public class MRGSLocalPushService extends BroadcastReceiver
{
	static final String EXTRA_ID = "mrgs_push_id";
	static final String EXTRA_TITLE = "mrgs_push_title";
	static final String EXTRA_MSG = "mrgs_push_msg";
	private static final String ACTION = "ru.mail.mrgservice.LOCAL_PUSH";
	private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	private static final TreeMap<Integer, MRGSPushNotification> sPending = new TreeMap<Integer, MRGSPushNotification>();

	static void start(Context app)
	{
		sPending.clear();
		app.registerReceiver(new MRGSLocalPushService(), new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
	}

	public static MRGSList getAllLocalPushes()
	{
		return new MRGSList(sPending.values());
	}

	public static void addLocalPush(Context context, MRGSPushNotification push)
	{
		sPending.put(push.getId(), push);
		context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, push.mTime * 1000L,
				alarm(context, push.getId(), push.mMessage));
	}

	public static void removeLocalPush(Context context, int id)
	{
		if (sPending.remove(id) != null)
		{
			context.getSystemService(AlarmManager.class).cancel(alarm(context, id, null));
		}
	}

	private static PendingIntent alarm(Context context, int id, String message)
	{
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName())
				.putExtra(EXTRA_ID, id).putExtra(EXTRA_MSG, message);
		return PendingIntent.getBroadcast(context, id, intent, FLAGS);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		int id = intent.getIntExtra(EXTRA_ID, 0);
		String message = intent.getStringExtra(EXTRA_MSG);
		String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		sPending.remove(id);
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				.putExtra(EXTRA_ID, id).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MSG, message);
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		manager.createNotificationChannel(new NotificationChannel("mrgs", title, NotificationManager.IMPORTANCE_DEFAULT));
		manager.notify(id, new Notification.Builder(context, "mrgs")
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, open, FLAGS))
				.build());
		MRGService.sPush.receivedNotification(id, title, message, true);
	}
}
