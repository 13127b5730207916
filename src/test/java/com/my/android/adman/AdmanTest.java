/*
 * Robolectric tests that run the ad adapter, install tracker and ad view against a local AdServer
 * started for each test from a stub JSON file. They assert on the request lines the server
 * recorded and on the events the listeners append. Tests read requests by index, so each relies on
 * the first request being the ad load from loadedAdapter or from the activity start. The adapter
 * is a process singleton, so work left by another test is dropped with destroy before a fresh
 * start.
 */
package com.my.android.adman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.android.adman.models.AdmanDB;
import com.my.android.adman.models.banners.Banner;
import com.my.android.adman.net.Sender;
import com.my.evolution.Launch;
import com.my.evolution.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdmanTest {

    private AdServer server;
    private Application app;
    /**
     * Appended to by the listeners in each test: "update", "error <message>" or, in
     * admanViewShowsRows, the load results.
     */
    private final List<String> events = new ArrayList<>();
    private final AdmanAdapter.UpdateListener updates = new AdmanAdapter.UpdateListener() {
        @Override
        public void onError(final String message) {
            events.add("error " + message);
        }

        @Override
        public void onUpdate() {
            events.add("update");
        }
    };

    @Before
    public void setUp() {
        // tearDown stops whichever server this field holds last, so a test that restarts the
        // server must assign the new one here.
        server = AdServer.start(18089, "stubs/adserver/ads.json");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for n requests at the server and returns them, without the ones before skip. */
    private List<String> requests(final int skip, final int n) {
        assertTrue(Launch.await(() -> server.requests().size() >= skip + n));
        final List<String> all = server.requests();
        // The list may hold more than n lines if extra requests came in; requests(5, 2) waits for
        // seven and returns everything from index 5.
        return all.subList(skip, all.size());
    }

    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static; setAccessible lets the test write
        // private fields.
        field.set(null, value);
    }

    private static void resetTracker() throws Exception {
        // With the flag cleared, the next init acts as a first one and sends install again.
        setStatic(AdmanTracker.class, "initialized", false);
    }

    private void referrer(final String referrer) {
        final Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // A null referrer sends the broadcast with no "referrer" extra at all.
        app.sendBroadcast(referrer == null ? intent : intent.putExtra("referrer", referrer));
        Launch.idle();
    }

    private AdmanAdapter loadedAdapter() {
        final AdmanAdapter adapter = new AdmanAdapter();
        adapter.setUpdateListener(updates);
        adapter.init(app, new AdmanParams("2001"));
        adapter.update();
        // One event means the first load has finished, with either "update" or an error; callers
        // check which.
        assertTrue(Launch.await(() -> events.size() == 1));
        return adapter;
    }

    @Test
    public void trackerSendsInstallAppsAndReferrer() throws Exception {
        resetTracker();
        AdmanTracker.init(app, "42", () -> Collections.singletonMap("k", "v"), false);
        // This second init uses id 43, yet none of the five requests below carries it: an init
        // while initialized keeps the first id.
        AdmanTracker.init(app, "43");
        referrer("utm=x");
        referrer(null);
        referrer("r2");
        List<String> got = requests(0, 5);
        assertTrue(got.get(0), got.get(0).matches("GET /install\\?app=42&k=v&os=Android&osver=.*&model=.*&package=com.my.evolution.*"));
        // The '=' inside the referrer is sent URL-encoded as %3D.
        assertEquals("GET /referrer?referrer=utm%3Dx", got.get(1));
        // Install requests identical to the first are interleaved with the referrer reports; the
        // null referrer produces no /referrer line.
        assertEquals(got.get(0), got.get(2));
        assertEquals("GET /referrer?referrer=r2", got.get(3));
        assertEquals(got.get(0), got.get(4));

        resetTracker();
        AdmanTracker.init(app, "44");
        got = requests(5, 2);
        assertTrue(got.get(0).startsWith("GET /install?app=44&k=v&os="));
        // The install still carries k=v though this init gave no supplier, and apps lists
        // installed packages, this one included.
        assertTrue(got.get(1), got.get(1).matches("GET /apps\\?app=44&apps=.*com.my.evolution.*&k=v"));

        // A fresh process: the store's referrer comes before the app's start gave any context.
        resetTracker();
        setStatic(AdmanTracker.class, "context", null);
        setStatic(Sender.class, "lastContext", null);
        referrer("utm_source=store");
        // With no context yet, nothing has been sent for that referrer at this point.
        assertEquals(7, server.requests().size());
        AdmanAdapter.getInstance().destroy();
        Launch.start();
        assertTrue(Launch.await(() -> server.requests().size() == 11));
        // The pause lets late requests arrive, so the count of three below also proves none were
        // sent twice.
        Thread.sleep(300);
        // Ad loads from the started activity are filtered out; what remains shows the held
        // referrer going out first, ahead of install and apps.
        got = requests(7, 4).stream().filter(line -> !line.startsWith("GET /ads?")).collect(Collectors.toList());
        assertEquals(3, got.size());
        assertEquals("GET /referrer?referrer=utm_source%3Dstore", got.get(0));
        assertTrue(got.get(1), got.get(1).startsWith("GET /install?app="));
        assertTrue(got.get(2), got.get(2).startsWith("GET /apps?app="));
    }

    @Test
    public void adapterLoadsCachesAndReloads() {
        final AdmanAdapter adapter = loadedAdapter();
        assertEquals("update", events.get(0));
        assertTrue(server.requests().get(0).startsWith("GET /ads?slot=2001&os=Android&"));
        assertTrue(adapter.getData().contains("Dragon Farm"));
        assertEquals(1, adapter.getShowcaseSections().size());
        assertEquals(1, adapter.getFullscreenSections().size());
        assertEquals(3, adapter.getShowcaseSection("showcase").getBanners().size());
        assertEquals("201", adapter.getFullscreenSection("fullscreen").getBanners().get(0).getId());
        assertNull(adapter.getShowcaseSection("fullscreen"));

        // Without force, update answers from cached data: a second "update" event is there right
        // after the call, and no request is made.
        adapter.update();
        assertEquals(2, events.size());
        assertEquals(1, server.requests().size());
        // update(true) makes a new request even with data cached.
        adapter.update(true);
        assertTrue(Launch.await(() -> events.size() == 3 && adapter.hasData()));
        assertEquals(2, server.requests().size());
    }

    @Test
    public void adapterErrors() throws Exception {
        final AdmanAdapter adapter = loadedAdapter();
        server.stop();
        ShadowLog.clear();
        adapter.update(true);
        assertTrue(Launch.await(() -> events.size() == 2));
        assertTrue(events.get(1).startsWith("error java.net.ConnectException"));
        int tries = 0;
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracer.TAG)) {
            // Tracer logs each attempt; two GET lines mean a refused load is tried twice before
            // the error is reported.
            tries += item.msg.startsWith("GET http://127.0.0.1:18089/ads?") ? 1 : 0;
        }
        assertEquals(2, tries);

        final File bad = File.createTempFile("ads", ".json");
        Files.writeString(bad.toPath(), "not json");
        server = AdServer.start(18089, bad.getPath());
        adapter.update(true);
        assertTrue(Launch.await(() -> events.size() == 3));
        assertTrue(events.get(2).startsWith("error bad ads data"));
        // Bad data gives one request only: unlike a refused connection, it is not retried.
        assertEquals(1, server.requests().size());

        adapter.update(true);
        adapter.destroy();
        // Waits until the last forced request has reached the server; after destroy, its answer
        // must not produce a fourth event.
        requests(1, 1);
        // The sleep and idle give a late answer time to show up before the count is checked.
        Thread.sleep(300);
        Launch.idle();
        assertEquals(3, events.size());
    }

    @Test
    public void handlersSendStatsAndOpenUrls() {
        final AdmanAdapter adapter = loadedAdapter();
        adapter.adClickHandler("101");
        adapter.adClickHandler("102", "http://127.0.0.1:18089/track?c=102");
        adapter.adShowsHandler("101");
        // A relative URL is requested at the ad server itself, arriving as /track?s=101.
        adapter.adShowsHandler("101", "track?s=101");
        // Several ids go in one stat request, joined by a comma that is sent as %2C.
        adapter.adShowsHandler(new String[] {"101", "102"});
        adapter.adShowsHandler(new String[] {"103"}, "track?s=103");
        adapter.eventHandler("like", new String[] {"102", "103"});
        // handleClick on the third showcase banner reports a click for id 103 and opens its page.
        adapter.handleClick(adapter.getShowcaseSection("showcase").getBanners().get(2));
        // requests(1, 8) skips the ad load at index 0.
        assertEquals(List.of("GET /stat?event=click&id=101", "GET /track?c=102", "GET /stat?event=show&id=101",
                "GET /track?s=101", "GET /stat?event=show&id=101%2C102", "GET /track?s=103",
                "GET /stat?event=like&id=102%2C103", "GET /stat?event=click&id=103"), requests(1, 8));
        for (final String game : new String[] {"wordgarden", "piratetycoon", "dragonfarm"}) {
            final Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://example.com/games/" + game, intent.getDataString());
            // The flag is needed because these starts come from the application context, not from
            // an activity.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    /**
     * Collects TextView texts depth-first in child order; buttons count too, since they are
     * TextViews.
     */
    private static List<String> texts(final View view) {
        final List<String> result = new ArrayList<>();
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    @Test
    public void admanViewShowsRows() throws Exception {
        final Adman adman = new Adman(app);
        // Load and start before init make no request and send no event, as the single "loaded" and
        // the first request below show.
        adman.load();
        adman.start("showcase");
        adman.init(new AdmanParams("2001"));
        adman.setListener(new AdmanListener() {
            @Override
            public void onLoadComplete() {
                events.add("loaded");
            }

            @Override
            public void onLoadError(final String error) {
                events.add(error);
            }
        });
        adman.load();
        adman.start("showcase");
        // Starting the section reports the shows of all three banners in one stat request.
        assertEquals("GET /stat?event=show&id=101%2C102%2C103", requests(1, 1).get(0));
        assertEquals(List.of("loaded"), events);
        assertTrue(server.requests().get(0).startsWith("GET /ads?slot=2001&"));
        assertEquals(List.of("Dragon Farm", "Pirate Bay Tycoon", "Word Garden"), texts(adman));
        ((ViewGroup) adman.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("GET /stat?event=click&id=102", requests(2, 1).get(0));
        assertEquals("https://example.com/games/piratetycoon", shadowOf(app).getNextStartedActivity().getDataString());

        adman.pause();
        // While the view is paused the new banners are not drawn; the three rows stay until
        // resume.
        adman.start("showcase", new Banner[] {new Banner(new JSONObject("{\"id\":\"9\",\"title\":\"Custom\"}"))});
        Launch.idle();
        assertEquals(3, texts(adman).size());
        adman.resume();
        Launch.idle();
        assertEquals(List.of("Custom"), texts(adman));

        // An AdmanDB built in the test replaces the loaded data; starting its section reports the
        // show of id 5 and raises a second "loaded".
        adman.load(new AdmanDB(new JSONObject("{\"sections\":[{\"id\":\"s\",\"banners\":[{\"id\":\"5\",\"title\":\"Own\"}]}]}")));
        adman.start("s");
        assertEquals("GET /stat?event=show&id=5", requests(4, 1).get(0));
        assertEquals(List.of("Own"), texts(adman));
        adman.stop();
        Launch.idle();
        // stop removes every row.
        assertEquals(0, adman.getChildCount());
        assertEquals(List.of("loaded", "loaded"), events);
        adman.destroy();
        assertTrue(adman.isDestroyed());
    }

    @Test
    public void mainActivityShowsAndReloadsAdman() throws Exception {
        // The adapter is a process singleton: drop a request an earlier test left pending.
        AdmanAdapter.getInstance().destroy();
        final MainActivity activity = Launch.start();
        assertTrue(Launch.await(() -> !Launch.messages("IOSCallAdmanLoadBannersDidFinished").isEmpty()));
        assertEquals(List.of("true"), Launch.messages("IOSCallAdmanLoadBannersDidFinished"));
        // Status 1 is what the activity reports after this successful load.
        assertEquals(1, activity.getAdmanStatus());
        assertFalse(AdmanAdapter.getInstance().isDestroyed());

        activity.admanStartShow();
        Launch.idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("More Games!", shadowOf(dialog).getTitle());
        // containsAll lets the dialog hold other texts besides the three rows.
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(List.of("Dragon Farm", "Pirate Bay Tycoon", "Word Garden")));
        dialog.dismiss();
        Launch.idle();
        assertTrue(ShadowLog.getLogsForTag("ADMAN++").stream().anyMatch(item -> item.msg.equals("onViewComplete")));

        final long ads = server.requests().stream().filter(line -> line.startsWith("GET /ads?")).count();
        activity.onWindowFocusChanged(true);
        // Two focus gains in a row give exactly one new ad load; the sleep below leaves time for a
        // second load to appear if one were sent.
        activity.onWindowFocusChanged(true);
        assertTrue(Launch.await(() -> server.requests().stream().filter(line -> line.startsWith("GET /ads?")).count() == ads + 1));
        Thread.sleep(300);
        assertEquals(ads + 1, server.requests().stream().filter(line -> line.startsWith("GET /ads?")).count());
    }
}
