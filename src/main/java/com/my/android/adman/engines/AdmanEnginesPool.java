/*
 * Keeps a queue of view commands and runs them one after another on the main thread. Each
 * sendCommand posts the shared runner. runCommands then takes commands until the queue is empty,
 * the pool is paused, a load is in flight or the pool is destroyed. A load without given data
 * sends an AdRequest through Sender and blocks the queue until its listener stores the result in
 * db, tells the view's listener, and runs the queue again. start builds a column of title rows
 * from db or from custom banners. It reports their shows, and their clicks go through db. stop
 * removes that column. init must come before any command runs, because load, loaded and start use
 * params and adman.
 */
package com.my.android.adman.engines;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.android.adman.Adman;
import com.my.android.adman.AdmanListener;
import com.my.android.adman.AdmanParams;
import com.my.android.adman.engines.commands.AdmanCommand;
import com.my.android.adman.engines.commands.AdmanPauseCommand;
import com.my.android.adman.engines.commands.AdmanResumeCommand;
import com.my.android.adman.engines.commands.AdmanStartCommand;
import com.my.android.adman.engines.commands.AdmanStopCommand;
import com.my.android.adman.engines.commands.DataActionCommand;
import com.my.android.adman.factories.RequestsFactory;
import com.my.android.adman.models.AdmanDB;
import com.my.android.adman.models.banners.Banner;
import com.my.android.adman.models.sections.Section;
import com.my.android.adman.net.AdRequest;
import com.my.android.adman.net.Request;
import com.my.android.adman.net.Sender;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs the Adman view's commands in order on the main thread.
 */
public final class AdmanEnginesPool {

    private final Context context;
    /**
     * Bound to the main looper, so runCommands and every view change run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<AdmanCommand> commands = new LinkedList<AdmanCommand>();
    /**
     * One shared Runnable, so that destroy's removeCallbacks can cancel every run still posted.
     */
    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            runCommands();
        }
    };
    private Adman adman;
    private AdmanParams params;
    private AdmanDB db;
    /**
     * Set while an ads request is out. runCommands does nothing while it is set, so commands
     * queued after a load wait for that load's result.
     */
    private AdRequest loading;
    /**
     * The column that start last added to the view, or null. stop removes it.
     */
    private LinearLayout rows;
    private boolean paused;
    private boolean destroyed;

    /**
     * @param context current context
     */
    public AdmanEnginesPool(final Context context) {
        this.context = context;
    }

    /**
     * @param adman the view to show banners in
     * @param params AdMan params
     */
    public void init(final Adman adman, final AdmanParams params) {
        this.adman = adman;
        this.params = params;
    }

    /**
     * Queues a command
     * 
     * @param command command
     */
    public void sendCommand(final AdmanCommand command) {
        // Every command posts a run. Extra runs find the queue empty, paused or blocked and return
        // at once.
        commands.add(command);
        handler.post(runner);
    }

    /**
     * Stops all and drops pending commands and results
     */
    public void destroy() {
        // Set first, so that a run already executing or posted stops at the loop check.
        destroyed = true;
        commands.clear();
        handler.removeCallbacks(runner);
        if (loading != null) {
            // The listener is detached, so a late answer neither calls loaded nor restarts the
            // queue on a destroyed pool.
            loading.setExecuteListener(null);
            loading = null;
        }
        stop();
    }

    private void runCommands() {
        while (!destroyed && loading == null) {
            // While paused, a resume is pulled out of turn. For example, with the queue [start A,
            // resume], the resume is removed, paused clears, and start A then runs. Without a
            // resume, everything stays queued.
            if (paused) {
                // only a resume goes on while paused
                final Iterator<AdmanCommand> iterator = commands.iterator();
                while (paused && iterator.hasNext()) {
                    if (iterator.next() instanceof AdmanResumeCommand) {
                        iterator.remove();
                        paused = false;
                    }
                }
                if (paused) {
                    return;
                }
            }
            // Pause and stop act at once. Other commands, including data actions with a name other
            // than LOAD, are taken off the queue and dropped.
            final AdmanCommand command = commands.poll();
            if (command == null) {
                return;
            } else if (command instanceof AdmanPauseCommand) {
                paused = true;
            } else if (command instanceof AdmanStopCommand) {
                stop();
            } else if (command instanceof AdmanStartCommand) {
                start((AdmanStartCommand) command);
            } else if (command instanceof DataActionCommand && DataActionCommand.LOAD.equals(((DataActionCommand) command).getName())) {
                load(((DataActionCommand) command).getDb());
            }
        }
    }

    private void load(final AdmanDB data) {
        // Given data is used at once, with no request. The view's listener is then called inside
        // this run.
        if (data != null) {
            loaded(data, null);
            return;
        }
        // Built from the params given to init. Device params are added when Sender builds the URL.
        loading = RequestsFactory.getAdRequest(params);
        loading.setExecuteListener(new Request.ExecuteListener() {
            @Override
            public void onExecute(final Request request) {
                // Cleared before loaded and runCommands, or the loop would still see a load in
                // flight and stop.
                loading = null;
                loaded(((AdRequest) request).getDb(), ((AdRequest) request).getError());
                runCommands();
            }
        });
        Sender.addRequest(loading, context);
    }

    private void loaded(final AdmanDB data, final String error) {
        // Replaced even by null. After a failed load, a start by section id shows nothing, and
        // rows drop their click reports.
        db = data;
        final AdmanListener listener = adman.getListener();
        // With no listener set, the result is only stored.
        if (listener != null) {
            if (db != null) {
                listener.onLoadComplete();
            } else {
                listener.onLoadError(error);
            }
        }
    }

    private void start(final AdmanStartCommand command) {
        // Custom banners win, and the id is then not used. Otherwise the section comes from db.
        // With no data or no such section, the view is left unchanged.
        Banner[] banners = command.getBanners();
        if (banners == null) {
            final Section section = db == null ? null : db.getSection(command.getId());
            if (section == null) {
                return;
            }
            banners = section.getBanners().toArray(new Banner[0]);
        }
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // All shown ids go out in one show stat. For example, banners 3 and 7 give id=3,7.
        final String[] ids = new String[banners.length];
        for (int i = 0; i < banners.length; i++) {
            final Banner banner = banners[i];
            ids[i] = banner.getId();
            final TextView row = new TextView(context);
            row.setText(banner.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // db is read at click time, so a click uses whatever data is current then.
                    if (db != null) {
                        db.handleClick(banner, context);
                    }
                }
            });
            rows.addView(row);
        }
        adman.addView(rows);
        // Without loaded data, custom banners are shown but no show stat is sent.
        if (db != null) {
            db.adShowsHandler(ids, null, context);
        }
    }

    private void stop() {
        // Also reached from destroy. The null check makes a repeated stop do nothing.
        if (rows != null) {
            adman.removeView(rows);
            rows = null;
        }
    }
}
