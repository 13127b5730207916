/*
 * Writes info and debug lines to the Android log, all under the one tag, so all AdMan output can
 * be filtered together.
 */
package com.my.android.adman;

import android.util.Log;

/**
 * AdMan log lines, all under one tag.
 */
public final class Tracer {

    /**
     * Log tag of every AdMan line.
     */
    public static final String TAG = "Adman";

    /**
     * Private, so the class is never created and only its static methods are used.
     */
    private Tracer() {
    }

    /**
     * @param message info message
     */
    public static void i(final String message) {
        Log.i(TAG, message);
    }

    /**
     * @param message debug message
     */
    public static void d(final String message) {
        Log.d(TAG, message);
    }
}
