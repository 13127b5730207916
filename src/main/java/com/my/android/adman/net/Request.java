/*
 * Holds a path, its base query params and whether device params are added. Sender calls getUrl at
 * send time. That call merges the base params with those from addParams and encodes them into the
 * query string. After the answer, Sender calls onResult and then the execute listener on the main
 * thread. Subclasses extend the request through addParams (RequestsFactory's apps request) and
 * onResult (AdRequest).
 */
package com.my.android.adman.net;

import android.content.Context;

import com.my.android.adman.providers.FingerprintDataProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * AdMan server request: a path with its query params.
 */
public class Request {

    private final String path;
    private final Map<String, String> params;
    private final boolean withDeviceParams;
    /**
     * Called by Sender after onResult. When it is null, the result is only recorded.
     */
    private ExecuteListener executeListener;
    private boolean success;
    /**
     * Counts failed answers only. Nothing shown resets it.
     */
    private int failExecutions;

    /**
     * @param path path relative to the AdMan url, or a full url
     * @param params query params, may be null
     * @param withDeviceParams add the device params to the query
     */
    public Request(final String path, final Map<String, String> params, final boolean withDeviceParams) {
        this.path = path;
        this.params = params;
        this.withDeviceParams = withDeviceParams;
    }

    public ExecuteListener getExecuteListener() {
        return executeListener;
    }

    public void setExecuteListener(final ExecuteListener executeListener) {
        this.executeListener = executeListener;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * @return failed executions so far
     */
    public int getFailExecutions() {
        return failExecutions;
    }

    /**
     * Adds the params known only when the request is sent.
     * 
     * @param context current context
     * @param query query params to add to
     */
    protected void addParams(final Context context, final Map<String, String> query) {
        if (withDeviceParams) {
            // Device params are gathered once and copied on each call.
            final FingerprintDataProvider.DeviceParamsDataProvider provider = FingerprintDataProvider.getInstance().getDeviceParamsDataProvider();
            provider.collectData(context);
            // Added after the base params, so a device key replaces a base param of the same name.
            query.putAll(provider.getDeviceParams());
        }
    }

    /**
     * Takes the server answer.
     * 
     * @param isSuccess the server answered 2xx
     * @param body answer body, null on failure
     * @param error failure text, null on success
     */
    protected void onResult(final boolean isSuccess, final String body, final String error) {
        success = isSuccess;
        if (!isSuccess) {
            failExecutions++;
        }
    }

    String getUrl(final Context context) {
        final Map<String, String> query = new LinkedHashMap<String, String>();
        if (params != null) {
            query.putAll(params);
        }
        // Runs after the base params are copied, so its values win on clashes.
        addParams(context, query);
        final StringBuilder url = new StringBuilder(path);
        // A path that already has a query gets "&". For example, "ads" with slot 5 gives
        // ads?slot=5, and "x?a=1" gives x?a=1&slot=5.
        char separator = path.indexOf('?') < 0 ? '?' : '&';
        try {
            for (final Map.Entry<String, String> entry : query.entrySet()) {
                url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                // A null value is encoded as empty, giving "key=".
                url.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (final UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this does not occur in practice.
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    /**
     * Request result listener, called on the main thread.
     */
    public interface ExecuteListener {

        void onExecute(Request request);
    }
}
