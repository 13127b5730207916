package com.my.android.adman;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.my.android.adman.engines.AdmanEnginesPool;
import com.my.android.adman.engines.commands.AdmanPauseCommand;
import com.my.android.adman.engines.commands.AdmanResumeCommand;
import com.my.android.adman.engines.commands.AdmanStartCommand;
import com.my.android.adman.engines.commands.AdmanStopCommand;
import com.my.android.adman.engines.commands.DataActionCommand;
import com.my.android.adman.models.AdmanDB;
import com.my.android.adman.models.banners.Banner;

/**
 * AdMan View.
 * 
 * @see AdmanParams
 */
public final class Adman extends RelativeLayout implements IAdman {

    /**
     * Set only by destroy() after a successful init and cleared again by init, so a view that was
     * never initialized reports false.
     */
    private boolean isDestroyed;
    private boolean isInitialized;
    private AdmanEnginesPool pool;
    private AdmanListener listener;

    /**
     * Creates AdmanView in code
     * 
     * @param context current context
     */
    public Adman(final Context context) {
        super(context);
        Tracer.i("Adman created. Version: " + AdmanVersion.VERSION);
    }

    /**
     * Creates AdmanView from layout
     * 
     * @param context current context
     * @param attrs attribute set
     */
    public Adman(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        Tracer.i("Adman created. Version: " + AdmanVersion.VERSION);
    }

    /**
     * Creates AdmanView from layout
     * 
     * @param context current context
     * @param attrs attribute set
     * @param defStyle style
     */
    public Adman(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Tracer.i("Adman created. Version: " + AdmanVersion.VERSION);
    }

    /**
     * Check AdMan engine initialization
     * 
     * @return true, if inited, otherwise false
     */
    private boolean checkInit() {
        // Commands issued before init or after destroy are dropped here with only a debug trace,
        // not an exception.
        boolean result = true;
        if (!isInitialized) {
            result = false;
            Tracer.d("not initialized");
        }
        return result;
    }

    /**
     * Releases resources
     */
    @Override
    public void destroy() {
        // The pool is touched only while initialized, so calling destroy before init or a second
        // time does nothing to it.
        if (isInitialized) {
            pool.destroy();
            pool = null;
            isDestroyed = true;
            isInitialized = false;
        }
        // The listener is cleared even when the view was never initialized.
        listener = null;
    }

    /**
     * @return event listener. May be null.
     */
    public AdmanListener getListener() {
        return listener;
    }

    /**
     * Initialize AdMan engine
     * 
     * @param params AdMan parameters
     * @see AdmanParams
     */
    @Override
    public void init(final AdmanParams params) {

        // Re-initializing tears down the old pool first, so one view never drives two pools. This
        // also clears the listener, so setListener must be called again after init.
        if (isInitialized) {
            destroy();
        }
        isDestroyed = false;

        Tracer.d("initialize...");
        pool = new AdmanEnginesPool(getContext());
        // The flag is raised only after pool.init returns, so if pool.init throws, later commands
        // are still ignored.
        pool.init(this, params);
        isInitialized = true;
        Tracer.d("initialized");
    }

    /**
     * @return is adman view instance was destroyed.
     */
    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * @return is adman view instance was initialized.
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Initiate async data loading.
     */
    @Override
    public void load() {
        if (checkInit()) {
            // A stop command is always queued ahead of the load, so the pool sees the previous
            // work stopped before new data is requested.
            stop();
            pool.sendCommand(new DataActionCommand("dataActionLoadCommand"));
        }
    }

    /**
     * Initiate async persistent data loading.
     * 
     * @param db persistent AdMan data database
     */
    public void load(final AdmanDB db) {
        if (checkInit()) {
            stop();
            pool.sendCommand(new DataActionCommand("dataActionLoadCommand", db));
        }
    }

    /**
     * Pause AdManView work
     */
    @Override
    public void pause() {
        if (checkInit()) {
            pool.sendCommand(new AdmanPauseCommand());
        }
    }

    /**
     * Resume paused AdManView work
     */
    @Override
    public void resume() {
        if (checkInit()) {
            pool.sendCommand(new AdmanResumeCommand());
        }
    }

    /**
     * Set AdMan event listener
     * 
     * @param listener event listener
     */
    public void setListener(final AdmanListener listener) {
        this.listener = listener;
    }

    /**
     * Initiate AdManView async work
     * 
     * @param id section id for filtering
     */
    @Override
    public void start(final String id) {
        if (checkInit()) {
            // As in load(), a stop command is queued ahead of the new start.
            stop();
            pool.sendCommand(new AdmanStartCommand(id));
        }
    }

    /**
     * Initiate AdManView async work
     * 
     * @param sectionId section id for filtering
     * @param customBanners set of custom banners
     */
    @Override
    public void start(final String sectionId, final Banner[] customBanners) {
        if (checkInit()) {
            stop();
            pool.sendCommand(new AdmanStartCommand(sectionId, customBanners));
        }
    }

    /**
     * Stop AdMan work
     */
    @Override
    public void stop() {
        if (checkInit()) {
            pool.sendCommand(new AdmanStopCommand());
        }
    }
}
