/*
 * Runs as a JUnit test only to drive the app: it asserts nothing and passes whether or not banners
 * arrive.
 */
package com.my.evolution;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric (README's start command): the ad stand-in server first, then
 * MainActivity through MainApplication with useSingleApk=true. It plays the engine's part only as
 * far as naming the callback object and reporting presentation initialized, and prints the app's
 * log and every message Unity receives (tag "Unity").
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run()
	{
		// Echoes every log line to standard output as it is written.
		ShadowLog.stream = System.out;
		// The data file path is resolved against the working directory of the test run.
		AdServer server = AdServer.start(18089, "stubs/adserver/ads.json");
		try
		{
			MainActivity activity = Launch.controller(true).setup().get();
			activity.setUnityCallbackClassName(Launch.CALLBACK_OBJECT);
			activity.onPresentationInitialized();
			// Waits up to 10 s for the banner-load message; a timeout is ignored.
			Launch.await(() -> !Launch.messages("IOSCallAdmanLoadBannersDidFinished").isEmpty());
			// Then gives 600 ms of looper time to delayed work, so that its output is printed too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
		finally
		{
			// Stopping in finally frees the port even when the launch throws.
			server.stop();
		}
	}
}
