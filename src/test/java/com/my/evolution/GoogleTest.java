/*
 * Drives MainActivity's Google sign-in, achievements and cloud-save calls under Robolectric and
 * checks what reaches Unity. Sign-in comes from a Google account put into the shadow
 * AccountManager before launch, and the connection is dropped by handing result 10001 back to the
 * achievements screen. Status changes are read from the Unity messages of STATUS. Cloud requests
 * go through the requests stub, and their JSON replies come back as OnDrive messages matched by
 * request id.
 */
package com.my.evolution;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;

import com.google.android.gms.games.Games;

import global.utility.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest
{
	/**
	 * The status arrives as gplus=<n>; the tests expect 1 while connecting, 2 once connected, 0
	 * after a drop and 4 after the error dialog is dismissed.
	 */
	private static final String STATUS = "IOSCallSocialAuthorizationStatusChanged";

	/**
	 * The account must exist before Launch.start, because the tests expect the launch itself to
	 * report gplus=1 then gplus=2.
	 */
	private static MainActivity signedIn()
	{
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
		return Launch.start();
	}

	/**
	 * Sends one request, then waits up to 10 s for the OnDrive reply carrying its id and parses
	 * the first such reply, so ids must differ within one test.
	 */
	private static JSONObject ask(MainActivity activity, int id, String method, String params) throws Exception
	{
		activity.getRequestsStub().request(id, method, params, Launch.CALLBACK_OBJECT, "OnDrive");
		// For id 3 the prefix is {"id":3, which includes the comma, so a reply for id 30 cannot
		// match it.
		String prefix = "{\"id\":" + id + ",";
		// Without the wait, findFirst below would fail with an empty Optional instead of a clear
		// assertion.
		assertTrue(Launch.await(() -> Launch.messages("OnDrive").stream().anyMatch(m -> m.startsWith(prefix))));
		return new JSONObject(Launch.messages("OnDrive").stream().filter(m -> m.startsWith(prefix)).findFirst().get());
	}

	/** Result 10001 on the achievements screen drops the connection. */
	private static void drop(MainActivity activity)
	{
		activity.showAchievements();
		Launch.idle();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
		// The tests expect this result code to end the connection with gplus=0.
		shadowOf(activity).receiveResult(started.intent, 10001, null);
	}

	@Test
	public void gplusAuthorizationReportsEachStatus()
	{
		MainActivity activity = signedIn();
		assertEquals(Arrays.asList("gplus=1", "gplus=2"), Launch.messages(STATUS));
		assertEquals(2, activity.getGplusAuthorizationStatus());
		drop(activity);
		activity.getGplusAuthorization();
		Launch.idle();
		// After the drop's 0, asking again repeats connecting then connected.
		assertEquals(Arrays.asList("gplus=1", "gplus=2", "gplus=0", "gplus=1", "gplus=2"), Launch.messages(STATUS));
	}

	@Test
	public void noAccountShowsErrorDialogAndDismissReportsError()
	{
		MainActivity activity = Launch.start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launch.idle();
		// With no account the launch reports 1, then shows the error dialog; pressing OK reports
		// 4.
		assertEquals(Arrays.asList("gplus=1", "gplus=4"), Launch.messages(STATUS));
		assertEquals(4, activity.getGplusAuthorizationStatus());
	}

	@Test
	public void achievementsChangeOnlyWhileConnected()
	{
		MainActivity activity = signedIn();
		activity.unlockAchievement("ach_unlock");
		activity.incrementAchievement("ach_steps");
		activity.incrementAchievement("ach_steps");
		// Two increments give 2 steps, and the reset below brings the count back to 0.
		assertTrue(Games.Achievements.isUnlocked("ach_unlock"));
		assertEquals(2, Games.Achievements.getSteps("ach_steps"));
		activity.resetAchievement("ach_steps");
		assertEquals(0, Games.Achievements.getSteps("ach_steps"));

		drop(activity);
		// Earlier statuses stay in the log, so only the newest one tells the current state.
		assertEquals("gplus=0", last(Launch.messages(STATUS)));
		activity.unlockAchievement("ach_dropped");
		assertFalse(Games.Achievements.isUnlocked("ach_dropped"));
		// Disconnected: showAchievements connects first, then opens the screen.
		activity.showAchievements();
		Launch.idle();
		assertEquals("gplus=2", last(Launch.messages(STATUS)));
		// The test expects the screen to be started with request code 2001 once the reconnect has
		// finished.
		assertEquals(2001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void cloudSavesWriteOverwriteReadAndQuery() throws Exception
	{
		MainActivity activity = signedIn();
		// size is the byte count of the decoded data: 10 for "first save", 6 for "second".
		String params = "{\"fileName\":\"save_slot1\",\"bytes\":\"%s\",\"size\":%d}";
		assertTrue(ask(activity, 1, "WriteGoogleDrive", String.format(params, Base64.encode("first save".getBytes()), 10)).has("result"));
		// Waits for the update notice naming the file, so the first write has landed before it is
		// overwritten.
		assertTrue(Launch.await(() -> Launch.messages("IOSCallDataInIcloudUpdated").contains("save_slot1")));
		assertTrue(ask(activity, 2, "WriteGoogleDrive", String.format(params, Base64.encode("second".getBytes()), 6)).has("result"));

		JSONObject read = ask(activity, 3, "ReadGoogleDrive", "{\"fileName\":\"save_slot1\",\"bufSize\":64}").getJSONObject("result");
		// The read reports 6 bytes, the overwrite's length, although bufSize is 64, so only those
		// 6 bytes of the decoded buffer are compared.
		assertEquals(6, read.getInt("read"));
		assertEquals("second", new String(Base64.decode(read.getString("buf")), 0, 6));

		JSONObject query = ask(activity, 4, "QueryGoogleDrive", "{\"prefix\":\"slot\"}").getJSONObject("result");
		// The test expects "slot" to match save_slot1, although the name does not start with it.
		assertEquals("[\"save_slot1\"]", query.getJSONArray("fileNames").toString());
	}

	@Test
	public void cloudRequestErrors() throws Exception
	{
		MainActivity activity = signedIn();
		// Failures come back under "error" instead of "result": an unknown file, a missing
		// bufSize, an unknown method, params that are not JSON, and any request after a drop.
		assertEquals("File not found", ask(activity, 1, "ReadGoogleDrive", "{\"fileName\":\"none\",\"bufSize\":8}").getString("error"));
		assertTrue(ask(activity, 2, "ReadGoogleDrive", "{\"fileName\":\"none\"}").has("error"));
		assertEquals("Invalid method name", ask(activity, 3, "DeleteGoogleDrive", "{}").getString("error"));
		assertTrue(ask(activity, 4, "QueryGoogleDrive", "not json").has("error"));
		drop(activity);
		assertEquals("Not connected", ask(activity, 5, "QueryGoogleDrive", "{\"prefix\":\"\"}").getString("error"));
	}

	private static String last(List<String> list)
	{
		// Throws on an empty list.
		return list.get(list.size() - 1);
	}
}
