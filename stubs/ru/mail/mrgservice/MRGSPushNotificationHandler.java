/*
 * Stand-in for MRGS's MRGSPushNotificationHandler (the MRGS SDK, not available here): only the
 * delegate type told of a posted and a tapped notification.
 */
package ru.mail.mrgservice;

public class MRGSPushNotificationHandler
{
	public interface MRGSPushNotificationDelegate
	{
		void clickOnNotification(int notifyId, String title, String msg, boolean isLocal);
		void receivedNotification(int notifyId, String title, String msg, boolean isLocal);
	}
}
