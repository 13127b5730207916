/*
 * Keeps one process-wide instance, created on first use. That instance owns a single
 * DeviceParamsDataProvider. Device params are gathered on the first collectData with a context and
 * never again. Later calls get copies of those same values. Request.addParams uses this for every
 * request built with device params.
 */
package com.my.android.adman.providers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.my.android.adman.Tracer;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device fingerprint data.
 */
public final class FingerprintDataProvider {

    private static FingerprintDataProvider instance;

    /**
     * @return singleton instance
     */
    public static synchronized FingerprintDataProvider getInstance() {
        // Synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new FingerprintDataProvider();
        }
        return instance;
    }

    private final DeviceParamsDataProvider deviceParamsDataProvider = new DeviceParamsDataProvider();

    private FingerprintDataProvider() {
    }

    /**
     * @return device params provider
     */
    public DeviceParamsDataProvider getDeviceParamsDataProvider() {
        return deviceParamsDataProvider;
    }

    /**
     * Device params, gathered once.
     */
    public static final class DeviceParamsDataProvider {

        /**
         * Insertion order fixes the order in which these params appear in request URLs.
         */
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        private DeviceParamsDataProvider() {
        }

        /**
         * Gathers the device params unless already gathered
         * 
         * @param context current context
         */
        public synchronized void collectData(final Context context) {
            // A non-empty map marks the data as gathered, so the context matters only on the first
            // call.
            if (!params.isEmpty()) {
                return;
            }
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            params.put("os", "Android");
            params.put("osver", Build.VERSION.RELEASE);
            params.put("model", Build.MODEL);
            params.put("manufacturer", Build.MANUFACTURER);
            params.put("lang", Locale.getDefault().getLanguage());
            params.put("w", String.valueOf(metrics.widthPixels));
            params.put("h", String.valueOf(metrics.heightPixels));
            params.put("package", context.getPackageName());
            try {
                // When the package is not found, appver is left out. A null versionName is sent as
                // an empty value by Request.
                params.put("appver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (final PackageManager.NameNotFoundException e) {
                Tracer.d("no package info: " + e);
            }
        }

        /**
         * @return device params
         */
        public synchronized Map<String, String> getDeviceParams() {
            // A copy, so callers that change the result leave the cached params unchanged.
            return new LinkedHashMap<String, String>(params);
        }
    }
}
