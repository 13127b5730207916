package com.my.android.adman.providers;

import java.util.Map;

/**
 * Custom params that the caller adds to the install and apps requests.
 */
public interface CustomParamsDataProvider {

    /**
     * @return custom params
     */
    Map<String, String> getData();
}
