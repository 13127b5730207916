/*
 * The Section built by Section.create for type "showcase", with unchanged parsing.
 */
package com.my.android.adman.models.sections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Section of type "showcase".
 */
public final class ShowcaseSection extends Section {

    ShowcaseSection(final JSONObject json) throws JSONException {
        super(json);
    }
}
