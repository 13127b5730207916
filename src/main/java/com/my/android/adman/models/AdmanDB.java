/*
 * Parses the ads answer into Section objects and works out when the data expires. It also reports
 * banner events: each click, show or custom event becomes one request through Sender. That request
 * is either a stat request or a GET to a given link. Clicks also open the banner's url in a new
 * task.
 */
package com.my.android.adman.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.my.android.adman.factories.RequestsFactory;
import com.my.android.adman.models.banners.Banner;
import com.my.android.adman.models.sections.Section;
import com.my.android.adman.net.Request;
import com.my.android.adman.net.Sender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * AdMan data, built from the ads answer.
 */
public final class AdmanDB {

    private final JSONObject rawData;
    private final ArrayList<Section> sections = new ArrayList<Section>();
    private final long expiresAt;

    /**
     * @param rawData ads answer: expires (seconds) and sections
     * @throws JSONException if it has no sections list
     */
    public AdmanDB(final JSONObject rawData) throws JSONException {
        this.rawData = rawData;
        // A missing "expires" reads as 0, so the data counts as expired as soon as the clock moves
        // on. For example, 300 gives now plus 300000 ms.
        expiresAt = System.currentTimeMillis() + rawData.optLong("expires") * 1000;
        // Throws when "sections" is absent, and AdRequest then records a parse error. Each entry
        // is built by Section.create, by its type.
        final JSONArray list = rawData.getJSONArray("sections");
        for (int i = 0; i < list.length(); i++) {
            sections.add(Section.create(list.getJSONObject(i)));
        }
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    /**
     * @param id section id
     * @return section, or null if absent
     */
    public Section getSection(final String id) {
        // The first section with the id wins. Section ids are never null because optString gives
        // "" for a missing id, and a null id argument finds nothing.
        for (final Section section : sections) {
            if (section.getId().equals(id)) {
                return section;
            }
        }
        return null;
    }

    /**
     * @return the data is older than its expires seconds
     */
    public boolean isExpired() {
        // Strictly greater, so the data is still valid at the exact expiry millisecond.
        return System.currentTimeMillis() > expiresAt;
    }

    /**
     * Sends the click stat (or the link) and opens the banner's url
     * 
     * @param id banner id
     * @param link click link, or null for the stat request
     * @param context current context
     */
    public void adClickHandler(final String id, final String link, final Context context) {
        // The click is reported before the lookup, so it is sent even when no banner has the id.
        // Only the first matching banner across all sections is opened.
        send("click", new String[] {id}, link, context);
        for (final Section section : sections) {
            for (final Banner banner : section.getBanners()) {
                if (banner.getId().equals(id)) {
                    open(banner, context);
                    return;
                }
            }
        }
    }

    public void adShowsHandler(final String id, final String link, final Context context) {
        adShowsHandler(new String[] {id}, link, context);
    }

    /**
     * A non-null link replaces the show stat with a plain GET to that link.
     */
    public void adShowsHandler(final String[] ids, final String link, final Context context) {
        send("show", ids, link, context);
    }

    /**
     * Custom events always go out as stat requests named by the event, with no link.
     */
    public void eventHandler(final String name, final String[] ids, final Context context) {
        send(name, ids, null, context);
    }

    /**
     * Sends the banner's click stat and opens its url
     * 
     * @param banner banner
     * @param context current context
     */
    public void handleClick(final Banner banner, final Context context) {
        // Takes the banner itself, with no id lookup. The pool's rows use this on a click.
        send("click", new String[] {banner.getId()}, null, context);
        open(banner, context);
    }

    private static void send(final String event, final String[] ids, final String link, final Context context) {
        // A link is sent as given, with no query or device params. Sender adds the base url unless
        // the link already contains "://".
        Sender.addRequest(link != null ? new Request(link, null, false) : RequestsFactory.getStatRequest(event, ids), context);
    }

    private static void open(final Banner banner, final Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));
        // Needed because startActivity from a context that is not an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
