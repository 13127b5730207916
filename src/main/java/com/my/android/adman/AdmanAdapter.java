package com.my.android.adman;

import android.content.Context;

import com.my.android.adman.factories.RequestsFactory;
import com.my.android.adman.models.AdmanDB;
import com.my.android.adman.models.banners.Banner;
import com.my.android.adman.models.sections.FullscreenSection;
import com.my.android.adman.models.sections.Section;
import com.my.android.adman.models.sections.ShowcaseSection;
import com.my.android.adman.net.AdRequest;
import com.my.android.adman.net.Request;
import com.my.android.adman.net.Sender;
import com.my.android.adman.providers.FingerprintDataProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * AdMan adapter.
 */
public final class AdmanAdapter implements IAdmanAdapter {

    /**
     * Created on the first getInstance call. The constructor is public, so separate instances can
     * also exist.
     */
    private static AdmanAdapter instance;

    /**
     * Get singleton AdmanAdapter instance
     * 
     * @return AdmanAdapter instance
     */
    public static AdmanAdapter getInstance() {
        if (instance == null) {
            instance = new AdmanAdapter();
        }
        return instance;
    }

    private Context context;
    private AdmanDB db;
    private AdmanParams params;
    private boolean isDestroyed;
    private AdRequest adRequest;

    /**
     * Weak, so the adapter does not keep the listener (for example an Activity) alive. The caller
     * must hold its own reference, or callbacks are skipped without notice.
     */
    private WeakReference<UpdateListener> updateListenerWeakReference;

    private Request.ExecuteListener executeListener = new Request.ExecuteListener() {
        @Override
        public void onExecute(final Request request) {
            // Results from any request other than the pending one are ignored.
            if (request == adRequest) {
                // db is replaced even when the request failed, so a failure leaves whatever db the
                // request holds, possibly null.
                db = adRequest.getDb();
                final String error = adRequest.getError();
                adRequest = null;
                if (request.isSuccess()) {
                    request.setExecuteListener(null);
                    if (updateListenerWeakReference != null) {
                        final UpdateListener listener = updateListenerWeakReference.get();
                        if (listener != null) {
                            // A successful request with no db is still reported through onError.
                            if (db != null) {
                                listener.onUpdate();
                            } else {
                                listener.onError(error);
                            }
                        }
                    }
                } else {
                    // retry once before reporting the error
                    if (request.getFailExecutions() < 2) {
                        adRequest = (AdRequest) request;
                        Sender.addRequest(request, context);
                    } else {
                        // The listener stays attached while retrying and is removed only once a
                        // final result is delivered.
                        request.setExecuteListener(null);
                        if (updateListenerWeakReference != null) {
                            final UpdateListener listener = updateListenerWeakReference.get();
                            if (listener != null) {
                                listener.onError(error);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Initializes new instance of AdmanAdapter
     */
    public AdmanAdapter() {
        Tracer.i("AdmanAdapter created. Version: " + AdmanVersion.VERSION);
    }

    /**
     * Handle click event
     * 
     * @param iconId icon identificator received from AdMan to handle click event
     */
    @Override
    public void adClickHandler(final String iconId) {
        if (db != null) {
            db.adClickHandler(iconId, null, context);
        }
    }

    /**
     * Handle click event
     * 
     * @param iconId icon identificator received from AdMan to handle click event
     * @param link banner click link
     */
    @Override
    public void adClickHandler(final String iconId, final String link) {
        if (db != null) {
            db.adClickHandler(iconId, link, context);
        }
    }

    /**
     * Handle show icons event
     * 
     * @param iconId icon identificator received from AdMan to handle show icons event
     */
    @Override
    public void adShowsHandler(final String iconId) {
        if (db != null) {
            db.adShowsHandler(iconId, null, context);
        }
    }

    /**
     * Handle show icons event
     * 
     * @param iconId icon identificator received from AdMan to handle show icons event
     * @param link banner show link
     */
    @Override
    public void adShowsHandler(final String iconId, final String link) {
        if (db != null) {
            db.adShowsHandler(iconId, link, context);
        }
    }

    /**
     * Handle show icons event
     * 
     * @param iconIds icon identificators received from AdMan to handle show icons event
     */
    @Override
    public void adShowsHandler(final String[] iconIds) {
        if (db != null) {
            db.adShowsHandler(iconIds, null, context);
        }
    }

    /**
     * Handle show icons event
     * 
     * @param iconIds icon identificators received from AdMan to handle show icons event
     * @param link banner show link
     */
    @Override
    public void adShowsHandler(final String[] iconIds, final String link) {
        if (db != null) {
            db.adShowsHandler(iconIds, link, context);
        }
    }

    /**
     * Cleanup resources
     */
    @Override
    public void destroy() {
        // init must be called again before update(), because context and params are null from here
        // on.
        context = null;
        params = null;
        if (adRequest != null) {
            // Detached so a late result of the pending request is no longer delivered.
            adRequest.setExecuteListener(null);
            adRequest = null;
        }
        updateListenerWeakReference = null;
        db = null;
        isDestroyed = true;
    }

    /**
     * Handle event
     * 
     * @param customEventName event name
     * @param iconIds icon identificators received from AdMan to handle event
     */
    @Override
    public void eventHandler(final String customEventName, final String[] iconIds) {
        if (db != null) {
            db.eventHandler(customEventName, iconIds, context);
        }
    }

    /**
     * @return AdMan persistent data
     */
    public AdmanDB getDB() {
        return db;
    }

    /**
     * @return AdMan JSON data
     */
    @Override
    public String getData() {
        // Null both when no data is loaded and when the loaded data has no raw JSON.
        return (db == null || db.getRawData() == null) ? null : db.getRawData().toString();
    }

    /**
     * @return AdMan device params
     */
    public Map<String, String> getDeviceParams() {
        return FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().getDeviceParams();
    }

    /**
     * Get fullscreen section by id
     * 
     * @param id section id
     * @return fullscreen section, or null if absent
     */
    public FullscreenSection getFullscreenSection(final String id) {
        FullscreenSection result = null;
        if (db != null) {
            final Section section = db.getSection(id);
            if (section instanceof FullscreenSection) {
                result = (FullscreenSection) section;
            }
        }
        return result;
    }

    /**
     * @return fullscreen sections list
     */
    public ArrayList<FullscreenSection> getFullscreenSections() {
        // Null when no data is loaded; an empty list when data is loaded but holds no fullscreen
        // sections.
        ArrayList<FullscreenSection> fullscreenSections = null;
        if (db != null) {
            fullscreenSections = new ArrayList<FullscreenSection>();
            for (final Section section : db.getSections()) {
                if (section instanceof FullscreenSection) {
                    fullscreenSections.add((FullscreenSection) section);
                }
            }
        }
        return fullscreenSections;
    }

    /**
     * Get showcase section by id
     * 
     * @param id section id
     * @return showcase section, or null if absent
     */
    @Override
    public ShowcaseSection getShowcaseSection(final String id) {
        ShowcaseSection result = null;
        if (db != null) {
            final Section section = db.getSection(id);
            if (section instanceof ShowcaseSection) {
                result = (ShowcaseSection) section;
            }
        }
        return result;
    }

    /**
     * @return showcase sections list
     */
    @Override
    public ArrayList<ShowcaseSection> getShowcaseSections() {
        // Null when no data is loaded; an empty list when data is loaded but holds no showcase
        // sections.
        ArrayList<ShowcaseSection> showcaseSections = null;
        if (db != null) {
            showcaseSections = new ArrayList<ShowcaseSection>();
            for (final Section section : db.getSections()) {
                if (section instanceof ShowcaseSection) {
                    showcaseSections.add((ShowcaseSection) section);
                }
            }
        }
        return showcaseSections;
    }

    /**
     * @return UpdateListener listener
     */
    public UpdateListener getUpdateListener() {
        UpdateListener result = null;
        if (updateListenerWeakReference != null) {
            result = updateListenerWeakReference.get();
        }
        return result;
    }

    /**
     * Handles banner click
     * 
     * @param banner banner
     */
    @Override
    public void handleClick(final Banner banner) {
        if (db != null) {
            db.handleClick(banner, context);
        }
    }

    /**
     * Does adapter contains data (initialized)
     * 
     * @return is adapter contains data
     */
    @Override
    public boolean hasData() {
        return (db != null);
    }

    /**
     * Initialize AdManAdapter
     * 
     * @param context current context
     * @param params AdMan params
     * @see AdmanParams
     */
    @Override
    public void init(final Context context, final AdmanParams params) {
        Tracer.d("adapter initialize...");
        // The application context is kept because this adapter is a long-lived singleton. The
        // passed context is still used for collectData below.
        this.context = context.getApplicationContext();
        this.params = params;
        isDestroyed = false;
        FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().collectData(context);
        Tracer.d("adapter initialized");
    }

    /**
     * Returns is adapter was destroyed
     * 
     * @return true, if destroyed, otherwise false
     */
    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Set UpdateListener listener
     * 
     * @param listener listener
     */
    public void setUpdateListener(final UpdateListener listener) {
        // Passing null clears the listener.
        updateListenerWeakReference = null;
        if (listener != null) {
            updateListenerWeakReference = new WeakReference<UpdateListener>(listener);
        }
    }

    /**
     * Update AdMan data
     */
    @Override
    public void update() {
        // Reloads only when there is no data yet or it has expired.
        update(false);
    }

    /**
     * Update AdMan data
     * 
     * @param incremental reload data even if current data is not expired
     */
    @Override
    public void update(final boolean incremental) {
        // db is cleared at once, so hasData() is false and the click, show and event handlers do
        // nothing until the response arrives. If a request is already pending, no second one is
        // sent and its result is delivered instead.
        if (incremental || db == null || db.isExpired()) {
            db = null;
            if (adRequest == null) {
                adRequest = RequestsFactory.getAdRequest(params);
                adRequest.setExecuteListener(executeListener);
                Sender.addRequest(adRequest, context);
            }
        } else if (updateListenerWeakReference != null) {
            final UpdateListener listener = updateListenerWeakReference.get();
            if (listener != null) {
                listener.onUpdate();
            }
        }
    }

    /**
     * Adapter update result listener
     */
    public interface UpdateListener {

        /**
         * Called if error getting data
         * 
         * @param message error message
         */
        void onError(String message);

        /**
         * Called if AdMan data was successfully updated
         */
        void onUpdate();
    }
}
