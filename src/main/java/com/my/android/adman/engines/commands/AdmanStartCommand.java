/*
 * Carries the section id, and optionally custom banners, for the pool's start.
 */
package com.my.android.adman.engines.commands;

import com.my.android.adman.models.banners.Banner;

/**
 * Start command: show a section's banners, or custom ones.
 */
public final class AdmanStartCommand extends AdmanCommand {

    private final String id;
    private final Banner[] banners;

    public AdmanStartCommand(final String id) {
        this(id, null);
    }

    /**
     * When banners is non-null, the pool shows these and ignores the id, even if no data was ever
     * loaded.
     */
    public AdmanStartCommand(final String id, final Banner[] banners) {
        this.id = id;
        this.banners = banners;
    }

    public String getId() {
        return id;
    }

    /**
     * @return custom banners, or null for the section's own
     */
    public Banner[] getBanners() {
        return banners;
    }
}
