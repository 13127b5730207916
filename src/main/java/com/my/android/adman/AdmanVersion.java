/*
 * Holds the version string that Adman and AdmanAdapter log when created.
 */
package com.my.android.adman;

/**
 * AdMan versions storage
 */
public final class AdmanVersion {
    /**
     * Private so the class is never instantiated.
     */
    private AdmanVersion() {
    }

    public static final String VERSION = "2.1.15";
}
