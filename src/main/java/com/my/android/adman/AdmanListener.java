package com.my.android.adman;

/**
 * AdMan view event listener.
 */
public interface AdmanListener {

    /**
     * Called when data was loaded
     */
    void onLoadComplete();

    /**
     * Called when data loading failed
     * 
     * @param error error message
     */
    void onLoadError(String error);
}
