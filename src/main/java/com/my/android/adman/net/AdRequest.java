/*
 * Sends "ads" with device params and turns a successful answer into AdmanDB data. A failed answer
 * or bad JSON leaves only error text.
 */
package com.my.android.adman.net;

import com.my.android.adman.models.AdmanDB;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Ads request; its answer builds the AdMan data.
 */
public final class AdRequest extends Request {

    private AdmanDB db;
    private String error;

    /**
     * @param params query params
     */
    public AdRequest(final Map<String, String> params) {
        super("ads", params, true);
    }

    /**
     * @return data from the answer, or null
     */
    public AdmanDB getDb() {
        return db;
    }

    /**
     * @return error text, or null
     */
    public String getError() {
        return error;
    }

    @Override
    protected void onResult(final boolean isSuccess, final String body, final String error) {
        // Called first, so the success flag and fail count are updated as for any request.
        super.onResult(isSuccess, body, error);
        // Reset on every result, so a rerun never keeps data or an error from before.
        db = null;
        this.error = error;
        if (isSuccess) {
            try {
                // Bad JSON or a missing sections list replaces the error. db stays null, and the
                // pool then calls onLoadError.
                db = new AdmanDB(new JSONObject(body));
            } catch (final JSONException e) {
                this.error = "bad ads data: " + e.getMessage();
            }
        }
    }
}
