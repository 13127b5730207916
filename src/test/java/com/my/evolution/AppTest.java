/*
 * Robolectric tests that drive MainActivity through Launch after setting up the device: Google
 * accounts in the shadow AccountManager, the external storage state and the expansion files.
 * Results are read from the dialogs shown, the logs under each tag and the messages Launch records
 * for Unity. Launch.controller's flag sets whether the activity uses the single APK, as
 * useSingleApk() reports in the expansion-file test.
 */
package com.my.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Menu;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import global.utility.AppUtility;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/**
	 * The Unity message that carries the gplus=1 and gplus=2 status lines.
	 */
	private static final String GPLUS = "IOSCallSocialAuthorizationStatusChanged";

	private static void addGoogleAccount(String name)
	{
		// getAccountName reads accounts of this type, the first added one first.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
	}

	private static boolean logged(String tag, String text)
	{
		// Matches by substring on any message logged under the tag.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void startShowsSplashQueuesMessagesAndConnectsGoogle()
	{
		addGoogleAccount("player@example.com");
		MainActivity activity = Launch.controller(true).setup().get();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue(logged("MRGS", "MRGS started, app 1001"));
		assertTrue(logged("MainActivity", "facebookAppActivate: succeeded"));
		Launch.idle();
		// No message reaches Unity before a callback object is set; until then they are held.
		assertTrue(Launch.messages(GPLUS).isEmpty());

		activity.setUnityCallbackClassName(Launch.CALLBACK_OBJECT);
		// Setting the callback object delivers the held messages in order.
		assertEquals(Arrays.asList("gplus=1", "gplus=2"), Launch.messages(GPLUS));

		activity.onPresentationInitialized();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		// The splash hides exactly 500 ms after onPresentationInitialized: still shown at 499 ms,
		// gone at 500.
		assertTrue(splash.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(splash.isShowing());
	}

	@Test
	public void startWithoutSingleApkNeedsTheMainExpansionFile() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without mounted storage, the activity finishes during create.
		assertTrue(Launch.controller(false).create().get().isFinishing());

		ShadowEnvironment.addExternalDir("sd");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The external folder outlives a test: drop files an earlier one left.
		File main = new File(AppUtility.getMainObbPath(app));
		File patch = new File(AppUtility.getPatchObbPath(app));
		main.delete();
		patch.delete();
		// Mounted storage alone is not enough; with no expansion files the activity still
		// finishes.
		assertTrue(Launch.controller(false).create().get().isFinishing());

		main.getParentFile().mkdirs();
		assertTrue(main.createNewFile());
		// With both main and patch files present, even empty ones, the activity goes on running.
		assertTrue(patch.createNewFile());
		MainActivity activity = Launch.controller(false).setup().get();
		activity.setUnityCallbackClassName(Launch.CALLBACK_OBJECT);
		assertFalse(activity.isFinishing());
		assertFalse(activity.useSingleApk());

		// Every media source gets a 20000 ms duration, so the finished message below must not have
		// been sent yet.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		activity.playVideo("intro");
		Launch.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof VideoDialog);
		assertTrue(Launch.messages("IOSCallPlayMovieFinished").isEmpty());
	}

	@Test
	public void answersUnityQueries()
	{
		ShadowEnvironment.addExternalDir("sd");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Launch.start();
		String obbDir = activity.getObbDir().getPath();

		assertEquals("1.0", activity.getPackageVersionName());
		assertEquals(1, activity.getPackageVersionCode());
		assertFalse(activity.getUDID().isEmpty());
		// The UDID stays the same across calls.
		assertEquals(activity.getUDID(), activity.getUDID());
		assertEquals(Locale.getDefault().getCountry(), activity.getCountry());
		assertEquals(Locale.getDefault().getLanguage(), activity.getLanguage());
		// Server time is in seconds and must be within 5 of the local clock.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - activity.getServerTime()) < 5);
		// Both paths follow AppUtility's kind.versionCode.package.obb pattern inside getObbDir().
		assertEquals(obbDir + "/main.1.com.my.evolution.obb", activity.getMainObbPath());
		assertEquals(obbDir + "/patch.1.com.my.evolution.obb", activity.getPatchObbPath());
		assertTrue(activity.useSingleApk());
		// No Google account on the device.
		assertEquals("", activity.getAccountName());
	}

	@Test
	public void accountNameComesFromTheExtraBeforeTheDevice()
	{
		addGoogleAccount("first@example.com");
		addGoogleAccount("second@example.com");
		assertEquals("first@example.com", Launch.start().getAccountName());

		// useSingleApk is set too, since the test above shows the activity finishing without it
		// when no expansion files exist.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
			.putExtra("useSingleApk", true)
			.putExtra("account_name", "extra@example.com");
		// The account_name extra wins over the device accounts.
		assertEquals("extra@example.com", Robolectric.buildActivity(MainActivity.class, intent).setup().get().getAccountName());
	}

	@Test
	public void loadingWakeLockIsTakenOnceAndReleased()
	{
		MainActivity activity = Launch.start();
		activity.acquireLoadingWakeLock();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		activity.acquireLoadingWakeLock();
		// A second acquire while the lock is held makes no new lock.
		assertEquals(lock, ShadowPowerManager.getLatestWakeLock());

		activity.releaseLoadingWakeLock();
		assertFalse(lock.isHeld());
	}

	@Test
	public void exitMenuItemAndBackFinish()
	{
		MainActivity activity = Launch.start();
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Exit", menu.findItem(R.id.exit).getTitle().toString());
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.exit)));
		assertTrue(activity.isFinishing());

		MainActivity other = Launch.start();
		// Back finishes the activity just as the exit item does.
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}

	@Test
	public void configurationChangeKeepsSplashAndAccount()
	{
		addGoogleAccount("player@example.com");
		ActivityController<MainActivity> controller = Launch.controller(true).setup();
		Dialog splash = ShadowDialog.getLatestDialog();
		// Removing the accounts before recreate shows that the name is kept across the change, not
		// read again.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();

		controller.recreate();
		// Recreation dismisses the old splash and shows a new one while presentation is not yet
		// ready.
		assertFalse(splash.isShowing());
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(splash, again);
		assertTrue(again.isShowing());
		assertEquals("player@example.com", controller.get().getAccountName());

		controller.get().onPresentationInitialized();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		controller.recreate();
		// Once the splash has hidden, recreation shows no new one.
		assertEquals(again, ShadowDialog.getLatestDialog());
	}

	@Test
	public void addMetricReachesMrgs()
	{
		MainActivity activity = Launch.start();
		activity.addMetric(7, 3, 2, 1);
		// The four arguments appear in the MRGS log as metric, value, level and object.
		assertTrue(logged("MRGS", "metric 7: value 3, level 2, object 1"));
	}
}
