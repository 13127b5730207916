/*
 * The Section built by Section.create for type "fullscreen". It adds nothing to the base parsing.
 */
package com.my.android.adman.models.sections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Section of type "fullscreen".
 */
public final class FullscreenSection extends Section {

    FullscreenSection(final JSONObject json) throws JSONException {
        super(json);
    }
}
