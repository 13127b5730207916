/*
 * Plays intro videos from the patch expansion file under Robolectric. launch writes an empty main
 * file and, when asked, a patch zip holding an "intro" entry. It also makes every media file 20 s
 * long and collects each ShadowMediaPlayer created. The tests then drive playback with looper time
 * and read the finish notices from Unity messages.
 */
package com.my.evolution;

import static org.junit.Assert.*;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import global.utility.AppUtility;
import global.utility.ZipFileContentProvider;

import java.io.*;
import java.util.*;
import java.util.zip.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoTest
{
	private static final byte[] VIDEO = {1, 2, 3};
	private ActivityController<MainActivity> c;
	private MainActivity a;
	private List<ShadowMediaPlayer> players = new ArrayList<>();

	/** Writes the main file and the patch holding "intro", launches with useSingleApk=false. */
	private void launch(boolean withPatch) throws IOException
	{
		var app = RuntimeEnvironment.getApplication();
		// External storage must be mounted so the obb paths resolve. The patch is deleted first,
		// so launch(false) starts without one.
		ShadowEnvironment.addExternalDir("sd");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.getObbDir().mkdirs();
		new FileOutputStream(AppUtility.getMainObbPath(app)).close();
		new File(AppUtility.getPatchObbPath(app)).delete();
		if (withPatch)
		{
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(AppUtility.getPatchObbPath(app))))
			{
				zip.putNextEntry(new ZipEntry("intro"));
				zip.write(VIDEO);
			}
		}
		// Every source gets a 20000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		c = Launch.controller(false).setup();
		a = c.get();
		a.setUnityCallbackClassName(Launch.CALLBACK_OBJECT);
		Launch.idle();
	}

	private static List<String> finished()
	{
		return Launch.messages("IOSCallPlayMovieFinished");
	}

	private static void play(int seconds)
	{
		// Advances the main looper clock, which the shadow player's position follows.
		ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void playsFromThePatchWithSubtitlesPauseAndCompletion() throws Exception
	{
		launch(true);
		// Each subtitle has four parts: video, start second, end second and text, so Hi covers 10
		// to 15 and Bye covers 17 to 19.
		a.setVideoSubtitles("intro|||10|||15|||Hi|||intro|||17|||19|||Bye");
		a.playVideo("intro");
		Launch.idle();
		var d = ShadowDialog.getLatestDialog();
		// Playing the same video again while it shows keeps the same dialog and the single player.
		a.playVideo("intro");
		Launch.idle();
		assertTrue(d instanceof VideoDialog && d.isShowing() && d == ShadowDialog.getLatestDialog());
		assertEquals(1, players.size());
		var p = players.get(0);
		assertEquals(ZipFileContentProvider.getUri("intro"), p.getSourceUri());
		var lock = ShadowPowerManager.getLatestWakeLock();
		// The subtitle TextView is the second child of the dialog's content layout.
		TextView text = (TextView)((ViewGroup)((ViewGroup)d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		play(12);
		assertEquals("Hi", text.getText().toString());
		// Pausing the activity pauses playback: 10 more seconds leave the position at 12 s.
		c.pause();
		play(10);
		assertEquals(12, p.getCurrentPositionRaw() / 1000);
		c.resume();
		play(4);
		assertEquals("Bye", text.getText().toString());
		assertTrue(lock.isHeld() && finished().isEmpty());
		// Five more seconds pass the 20 s length, so the dialog closes, the wake lock is released
		// and one empty finish message is sent.
		play(5);
		assertFalse(d.isShowing() || lock.isHeld());
		assertEquals(Arrays.asList(""), finished());
	}

	@Test
	public void cancelErrorAndUnreadableFileEndPlayback() throws Exception
	{
		launch(true);
		// Preparing the provider URI of "bad" throws an IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(a, ZipFileContentProvider.getUri("bad")), new IOException("bad"));
		a.playVideo("intro");
		Launch.idle();
		// A back press, a player error and an unreadable file each end playback with one empty
		// finish message.
		ShadowDialog.getLatestDialog().onBackPressed();
		Launch.idle();
		a.playVideo("intro");
		Launch.idle();
		players.get(1).invokeErrorListener(1, 0);
		a.playVideo("bad");
		Launch.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing() || ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(Arrays.asList("", "", ""), finished());
	}

	@Test
	public void withoutPatchFinishesAtOnce() throws Exception
	{
		launch(false);
		a.playVideo("intro");
		// A second launch with useSingleApk=true also finishes at once, and no player is created.
		Launch.start().playVideo("intro");
		assertEquals(Arrays.asList("", ""), finished());
		assertTrue(players.isEmpty());
	}

	@Test
	public void providerServesPatchEntries() throws Exception
	{
		launch(true);
		var r = a.getContentResolver();
		assertArrayEquals(VIDEO, r.openInputStream(ZipFileContentProvider.getUri("intro")).readAllBytes());
		// An entry missing from the patch gives FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> r.openInputStream(ZipFileContentProvider.getUri("missing")));
	}
}
