/*
 * Checks the MRGS-facing calls of MainActivity: user login, billing, the Samsung IAP install
 * prompt, server data delivery, local pushes and the rate and feedback windows. Each test launches
 * the activity and calls it as the game would. The outcome is read from the MRGS classes directly,
 * from Unity messages, from tagged log lines through logged, or from Robolectric shadows of
 * dialogs, alarms, notifications and started activities.
 */
package com.my.evolution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import ru.mail.mrgservice.*;

@RunWith(RobolectricTestRunner.class)
public class MrgsTest
{
	@Test
	public void registerOrLoginKeepsOneCurrentUser()
	{
		MainActivity a = Launch.start();
		// Each pair is the id passed and the id expected afterwards. Repeating u1 keeps it, a new
		// id replaces it, and an empty id leaves u2 in place; there is exactly one user after
		// every step.
		for (String[] step : new String[][] {{"u1", "u1"}, {"u1", "u1"}, {"u2", "u2"}, {"", "u2"}})
		{
			a.registerOrLoginUserWithId(step[0]);
			MRGSList users = MRGSUsers.instance().getAllUsers();
			assertEquals(1, users.size());
			assertEquals(step[1], ((MRGSMap)users.get(0)).objectForKey("userId"));
			assertEquals(step[1], MRGSUsers.instance().getCurrentUserId());
		}
	}

	@Test
	public void paymentsFailUnpaidAndCompleteOncePaid()
	{
		MainActivity a = Launch.start();
		Context app = a.getApplication();
		// The last argument is the price times a million: 990000 for 0.99 and 1490000 for 1,49.
		MRGSBilling.addProduct(app, new MRGSPurchaseItem("a", "$0.99", "USD", 990000));
		MRGSBilling.addProduct(app, new MRGSPurchaseItem("b", "1,49 EUR", "EUR", 1490000));
		// Ids are joined by |||, and the unknown x is left out of the reply. Currency and price
		// are split from the price text: "$0.99" gives $ and 0.99, and "1,49 EUR" gives " EUR" and
		// 1,49.
		a.getProductsInfo("a|||x|||b");
		assertEquals(List.of("productIdentifier=a|localizedCurrencyCode=$|price=0.99|||"
				+ "productIdentifier=b|localizedCurrencyCode= EUR|price=1,49"), Launch.messages("IOSCallLoadingPaymentsResponce"));
		a.buyProduct("a");
		assertEquals(1, Launch.messages("IOSCallPaymentFailed").size());
		MRGSBilling.setPaid(app, "a");
		a.buyProduct("a");
		assertTrue(logged("MainActivity", "facebookPurchaseComplete: succeeded"));
		String paid = Launch.messages("IOSCallPaymentSuccessful").get(0);
		// The reply is the id, then |||, then a JSON receipt; substring(4) removes "a|||" so that
		// closePayment gets only the receipt.
		assertTrue(paid.startsWith("a|||{"));
		// A restore before closing resends the open purchase. After closing, the second restore
		// adds nothing, so the list holds the purchase twice; "{bad" only logs an exception.
		a.restoreTransaction();
		a.closePayment(paid.substring(4));
		a.closePayment("{bad");
		a.restoreTransaction();
		assertEquals(List.of(paid, paid), Launch.messages("IOSCallPaymentSuccessful"));
		assertTrue(logged("MainActivity", "closePayment exception"));
		a.buyProduct("a");
		// The test expects another purchase of a to fail once the earlier one is closed.
		assertEquals(2, Launch.messages("IOSCallPaymentFailed").size());
	}

	@Test
	public void samsungWithoutIapOffersInstall()
	{
		// Set before start, since the install prompt is expected right after launch.
		MRGSBilling.setBillingName(RuntimeEnvironment.getApplication(), "samsung");
		Launch.start();
		clickYes(samsungDialog());
		assertInstallStarted();
		// needUpgrade brings the prompt back, and its text is logged under MRGS.
		MRGSSamsungBilling.instance().getIapListener().needUpgrade("IAP 4 needed");
		clickYes(samsungDialog());
		assertInstallStarted();
		assertTrue(logged("MRGS", "IAP 4 needed"));
	}

	@Test
	public void serverDataWaitsForReadyThenGoesStraight()
	{
		MainActivity a = Launch.start();
		// Data received before setIsReadyServerData is held back, then delivered in order once
		// ready; data received later goes out at once.
		MRGSServerData.instance().receive(map(1));
		MRGSServerData.instance().receive(map(2));
		assertTrue(Launch.messages("IOSCallBonusesFromMRGS").isEmpty());
		a.setIsReadyServerData();
		MRGSServerData.instance().receive(map(3));
		assertEquals(List.of("{\"n\":1}", "{\"n\":2}", "{\"n\":3}"), Launch.messages("IOSCallBonusesFromMRGS"));
		a.setBonusInformerData("C7");
		assertTrue(logged("MRGS", "bonusInformer: C7"));
	}

	@Test
	public void localPushFiresAndItsTapReachesTheGame()
	{
		MainActivity a = Launch.start();
		// Only the numeric ids 3 and 7 are listed, as "3;7;"; x is dropped, cancelling 7 leaves
		// "3;", and one alarm stays scheduled.
		a.showLocalPush("Come back", "3", 60);
		a.showLocalPush("Later", "7", 120);
		a.showLocalPush("No", "x", 5);
		a.getNotificationList();
		a.cancelLocalPush("7");
		a.cancelLocalPush("x");
		a.getNotificationList();
		assertEquals(List.of("3;7;", "3;"), Launch.messages("IOSCallNotificationList"));
		ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Launch.idle();
		// The notification id is the push id, 3.
		Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(3);
		assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(logged("MainActivity", "receivedNotification"));
		// Counts the Unity lines so that the first line written after the restart can be found.
		int focus = ShadowLog.getLogsForTag("Unity").size();
		a.onStop();
		// Restarts the activity with the notification's saved intent, as a tap would deliver it.
		a.setIntent(shadowOf(n.contentIntent).getSavedIntent());
		a.onStart();
		assertTrue(logged("MainActivity", "clickOnNotification"));
		assertTrue(logged("MainActivity", "msg = Come back"));
		// The first Unity line after the restart must be the focus change, so handling the tap
		// sends nothing to Unity before it.
		assertEquals("windowFocusChanged: true", ShadowLog.getLogsForTag("Unity").get(focus).msg);
	}

	@Test
	public void rateAndFeedbackWindowsUseTheTexts()
	{
		MainActivity a = Launch.start();
		// Texts are joined by |||: rate title, rate button, feedback button and a fourth part; the
		// feedback window takes six parts.
		a.showRateItWindow("https://rate.test/app", "Rate us|||Rate now|||Tell|||-", "W|||Tell us|||Mail|||Topic|||Text|||Go", true);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate us", shadowOf(rate).getTitle());
		assertEquals("Tell", rate.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals("Cancel", rate.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Rate now starts an activity whose data is the given link.
		clickYes(rate);
		assertEquals("https://rate.test/app", shadowOf(a).getNextStartedActivity().getDataString());
		a.showFeedbackWindow("W|||Tell us|||Mail|||Topic|||Text|||Go", true);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tell us", shadowOf(form).getTitle());
		// The form's fields are EditTexts in the order email, subject, body, and the subject's
		// hint is the fourth part of the feedback texts.
		LinearLayout fields = (LinearLayout)shadowOf(form).getView();
		String[] typed = {"me@mail.test", "Hi", "Great"};
		for (int i = 0; i < 3; ++i)
		{
			((EditText)fields.getChildAt(i)).setText(typed[i]);
		}
		assertEquals("Topic", ((EditText)fields.getChildAt(1)).getHint());
		clickYes(form);
		assertTrue(logged("MRGS", "feedback sent, email: me@mail.test, subject: Hi, body: Great"));
	}

	@Test
	public void rateFeedbackButtonOnlyWhenAskedAndOpensTheFormWithoutSubject()
	{
		MainActivity a = Launch.start();
		// Without the feedback flag the neutral button is hidden. A text list with too few parts
		// falls back to the title "Rate the app".
		a.showRateItWindow("u", "", "", false);
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		a.showRateItWindow("u", "Too|||short", "", true);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate the app", shadowOf(rate).getTitle());
		rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Launch.idle();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Feedback", shadowOf(form).getTitle());
		// Opened from the rate window, the form has two fields and no subject.
		assertEquals(2, ((LinearLayout)shadowOf(form).getView()).getChildCount());
	}

	private static MRGSMap map(int n)
	{
		MRGSMap map = new MRGSMap();
		map.put("n", n);
		return map;
	}

	private static boolean logged(String tag, String text)
	{
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	/**
	 * Returns the last shown AlertDialog whose message starts with "Samsung IAP", or null when
	 * there is none, which makes clickYes throw.
	 */
	private static AlertDialog samsungDialog()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		AlertDialog found = null;
		for (Dialog d : shown)
		{
			if (d instanceof AlertDialog && shadowOf((AlertDialog)d).getMessage().toString().startsWith("Samsung IAP"))
			{
				found = (AlertDialog)d;
			}
		}
		return found;
	}

	private static void clickYes(AlertDialog dialog)
	{
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launch.idle();
	}

	private static void assertInstallStarted()
	{
		// The install intent is expected to be started through the application, not the activity.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("samsungapps://ProductDetail/com.sec.android.iap", started.getDataString());
	}
}
