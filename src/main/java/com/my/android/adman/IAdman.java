/*
 * Declares the view side of AdMan: its lifecycle (init, destroy), loading data, and starting,
 * stopping, pausing or resuming the shown banners, either by section id or with given banners.
 */
package com.my.android.adman;

import com.my.android.adman.models.banners.Banner;

/**
 * AdMan view API.
 */
public interface IAdman {

    void destroy();

    void init(AdmanParams params);

    boolean isDestroyed();

    void load();

    void pause();

    void resume();

    void start(String id);

    void start(String sectionId, Banner[] customBanners);

    void stop();
}
