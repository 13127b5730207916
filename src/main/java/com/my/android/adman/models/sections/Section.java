/*
 * Parses one section object into its id and banner list. The static create picks the subclass from
 * the "type" field.
 */
package com.my.android.adman.models.sections;

import com.my.android.adman.models.banners.Banner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * AdMan section: banners of one type.
 */
public class Section {

    /**
     * @param json section JSON
     * @return showcase or fullscreen section by the JSON's type, else a plain section
     * @throws JSONException on malformed banners
     */
    public static Section create(final JSONObject json) throws JSONException {
        // A missing type reads as "", and an unknown one also gives a plain Section.
        final String type = json.optString("type");
        if ("showcase".equals(type)) {
            return new ShowcaseSection(json);
        }
        if ("fullscreen".equals(type)) {
            return new FullscreenSection(json);
        }
        return new Section(json);
    }

    private final String id;
    private final ArrayList<Banner> banners = new ArrayList<Banner>();

    Section(final JSONObject json) throws JSONException {
        id = json.optString("id");
        // When "banners" is absent or not an array, the list stays empty. getJSONObject throws on
        // an entry that is not an object, and that failure passes up through AdmanDB.
        final JSONArray list = json.optJSONArray("banners");
        for (int i = 0; list != null && i < list.length(); i++) {
            banners.add(new Banner(list.getJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so changes to it change the section.
     */
    public ArrayList<Banner> getBanners() {
        return banners;
    }
}
