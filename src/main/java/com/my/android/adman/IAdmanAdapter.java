/*
 * Declares the adapter side of AdMan. It has click and show handlers for banner ids, each with a
 * form that takes a link and a form without one. It also has custom events, access to the data and
 * its showcase sections, click handling for a banner, and update and lifecycle calls. This file
 * holds only the contract, with no behaviour of its own.
 */
package com.my.android.adman;

import android.content.Context;

import com.my.android.adman.models.banners.Banner;
import com.my.android.adman.models.sections.ShowcaseSection;

import java.util.ArrayList;

/**
 * AdMan adapter API.
 */
public interface IAdmanAdapter {

    void adClickHandler(String iconId);

    void adClickHandler(String iconId, String link);

    void adShowsHandler(String iconId);

    void adShowsHandler(String iconId, String link);

    void adShowsHandler(String[] iconIds);

    void adShowsHandler(String[] iconIds, String link);

    void destroy();

    void eventHandler(String customEventName, String[] iconIds);

    String getData();

    ShowcaseSection getShowcaseSection(String id);

    ArrayList<ShowcaseSection> getShowcaseSections();

    void handleClick(Banner banner);

    boolean hasData();

    void init(Context context, AdmanParams params);

    boolean isDestroyed();

    void update();

    void update(boolean incremental);
}
