/*
 * Holds one banner read from its JSON object: id, title, description, url and a new flag.
 */
package com.my.android.adman.models.banners;

import org.json.JSONObject;

/**
 * AdMan banner.
 */
public final class Banner {

    private final String id;
    private final String title;
    private final String description;
    private final String url;
    private final boolean isNew;

    /**
     * @param json banner JSON: id, title, description, url, new
     */
    public Banner(final JSONObject json) {
        // The opt getters never throw. Missing fields become "" and false, so a banner always
        // builds.
        id = json.optString("id");
        title = json.optString("title");
        description = json.optString("description");
        url = json.optString("url");
        isNew = json.optBoolean("new");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNew() {
        return isNew;
    }
}
