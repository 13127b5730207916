/*
 * Builds the Request objects for each server path: ads, install, apps, referrer and stat. Each
 * starts from a query whose first key is fixed, followed by any custom params. Params known only
 * at send time (device params, installed packages) are added later by the Request when Sender
 * builds its URL.
 */
package com.my.android.adman.factories;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.my.android.adman.AdmanParams;
import com.my.android.adman.net.AdRequest;
import com.my.android.adman.net.Request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds AdMan server requests.
 */
public final class RequestsFactory {

    private RequestsFactory() {
    }

    /**
     * LinkedHashMap keeps insertion order, so the fixed key comes first in the URL. A custom key
     * with the same name replaces the value but keeps that position. For example, query("app",
     * "x", {app: "y"}) gives app=y.
     */
    private static Map<String, String> query(final String key, final String value, final Map<String, String> custom) {
        final Map<String, String> query = new LinkedHashMap<String, String>();
        query.put(key, value);
        if (custom != null) {
            query.putAll(custom);
        }
        return query;
    }

    /**
     * @param params AdMan params
     * @return ads request: slot and device params
     */
    public static AdRequest getAdRequest(final AdmanParams params) {
        // AdRequest asks for device params, so they follow "slot" at send time.
        return new AdRequest(query("slot", params.getSlotId(), null));
    }

    /**
     * @param appId application id
     * @param customParams custom params, may be null
     * @return install request: app id, device and custom params
     */
    public static Request getInstallRequest(final String appId, final Map<String, String> customParams) {
        // Custom params are merged now. Device params are appended at send time, after them.
        return new Request("install", query("app", appId, customParams), true);
    }

    /**
     * @param appId application id
     * @param customParams custom params, may be null
     * @return apps request: app id, installed packages and custom params
     */
    public static Request getAppsRequest(final String appId, final Map<String, String> customParams) {
        // Custom params are left out here and added in addParams instead, after the package list.
        // The map is read when the request is sent, and a custom "apps" key would replace that
        // list.
        return new Request("apps", query("app", appId, null), false) {
            @Override
            protected void addParams(final Context context, final Map<String, String> query) {
                final StringBuilder apps = new StringBuilder();
                for (final PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                    // The length check keeps the leading comma out. For example, packages a and b
                    // give apps=a,b.
                    apps.append(apps.length() == 0 ? "" : ",").append(info.packageName);
                }
                query.put("apps", apps.toString());
                if (customParams != null) {
                    query.putAll(customParams);
                }
            }
        };
    }

    /**
     * @param referrer referrer token
     * @return referrer request
     */
    public static Request getReferrerRequest(final String referrer) {
        return new Request("referrer", query("referrer", referrer, null), false);
    }

    /**
     * @param event event name: click, show or custom
     * @param ids banner ids
     * @return stat request
     */
    public static Request getStatRequest(final String event, final String[] ids) {
        final Map<String, String> query = query("event", event, null);
        // Ids are joined by commas, for example ["3","7"] gives id=3,7.
        query.put("id", TextUtils.join(",", ids));
        return new Request("stat", query, false);
    }
}
