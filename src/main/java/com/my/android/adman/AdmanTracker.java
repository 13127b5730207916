package com.my.android.adman;

import android.content.Context;

import com.my.android.adman.factories.RequestsFactory;
import com.my.android.adman.net.Sender;
import com.my.android.adman.providers.CustomParamsDataProvider;

import java.util.Map;

/**
 * AdmanTracker API set.
 * 
 * Need in AndroidManifest
 * 
 * <pre>
 *  &lt;uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" /&gt;
 *  &lt;uses-permission android:name="android.permission.INTERNET" /&gt;
 * </pre>
 * <p>
 * Usage:
 * </p>
 * 
 * <pre>
 * AdmanTracker.init(this, "your app id");
 * </pre>
 */
public final class AdmanTracker {

    private static boolean firstStart;
    private static boolean initialized;
    private static String appId;
    private static Context context;
    private static Map<String, String> customParams;
    static {
        initialized = false;
        firstStart = false;
    }

    private AdmanTracker() {}

    /**
     * Initialize AdmanTracker
     * 
     * @param context current context
     * @param appId application id
     */
    public static synchronized void init(final Context context, final String appId) {
        // Sends the apps list by default.
        privateInit(context, appId, null, true);
    }

    /**
     * Initialize AdmanTracker
     * 
     * @param context current context
     * @param appId application id
     * @param customParamsDataProvider custom params provider
     */
    public static synchronized void init(final Context context, final String appId, final CustomParamsDataProvider customParamsDataProvider) {
        privateInit(context, appId, customParamsDataProvider, true);
    }

    /**
     * Initialize AdmanTracker
     * 
     * @param context current context
     * @param appId application id
     * @param customParamsDataProvider custom params provider
     * @param withApps need to send apps list
     */
    public static synchronized void init(final Context context, final String appId, final CustomParamsDataProvider customParamsDataProvider, final boolean withApps) {
        privateInit(context, appId, customParamsDataProvider, withApps);
    }

    private static void privateInit(final Context context, final String appId, final CustomParamsDataProvider customParamsDataProvider, final boolean withApps) {
        // Only the first init call in the process takes effect. Later calls with another appId or
        // provider are ignored.
        if (!initialized) {
            // The application context is stored because this static field outlives any Activity.
            AdmanTracker.context = context.getApplicationContext();
            AdmanTracker.appId = appId;
            initialized = true;
            if (customParamsDataProvider != null) {
                // Custom params are read once, here, and reused for every later install request.
                customParams = customParamsDataProvider.getData();
            }
            Sender.addRequest(RequestsFactory.getInstallRequest(appId, customParams), context);
            if (withApps) {
                Sender.addRequest(RequestsFactory.getAppsRequest(appId, customParams), context);
            }
        }
    }

    /**
     * Tracks referrer link
     * 
     * @param referrer referrer token
     */
    protected static synchronized void trackReferrer(final String referrer) {
        // The referrer request is always queued. The install request is repeated with the same
        // appId and params only after init.
        Sender.addRequest(RequestsFactory.getReferrerRequest(referrer), context);
        if (initialized) {
            Sender.addRequest(RequestsFactory.getInstallRequest(appId, customParams), context);
        }
    }
}
