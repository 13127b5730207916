/*
 * Carries a data action name and optional data. The pool acts only on LOAD and drops other names.
 */
package com.my.android.adman.engines.commands;

import com.my.android.adman.models.AdmanDB;

/**
 * Data command, e.g. load.
 */
public final class DataActionCommand extends AdmanCommand {

    /**
     * Name of the load command.
     */
    public static final String LOAD = "dataActionLoadCommand";

    private final String name;
    private final AdmanDB db;

    public DataActionCommand(final String name) {
        this(name, null);
    }

    /**
     * A non-null db makes the pool's load take this data and send no ads request.
     */
    public DataActionCommand(final String name, final AdmanDB db) {
        this.name = name;
        this.db = db;
    }

    public String getName() {
        return name;
    }

    /**
     * @return data to take instead of loading, or null
     */
    public AdmanDB getDb() {
        return db;
    }
}
