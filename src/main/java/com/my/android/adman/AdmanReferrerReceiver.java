package com.my.android.adman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the install referrer and passes it to AdmanTracker.
 * 
 * add in AndroidManifest.xml receivers section:
 * 
 * <pre>
 * &lt;receiver
 *   android:name="com.my.android.adman.AdmanReferrerReceiver"
 *   android:exported="true"
 *   android:permission="android.permission.INSTALL_PACKAGES"
 *   &gt;
 *   &lt;intent-filter&gt;
 *     &lt;action android:name="com.android.vending.INSTALL_REFERRER" /&gt;
 *   &lt;/intent-filter&gt;
 * &lt;/receiver&gt;
 * </pre>
 */
public final class AdmanReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The extra may be absent. A null referrer is only traced, and nothing is sent.
        final String referrer = intent.getStringExtra("referrer");
        Tracer.d("referrer:" + referrer);
        if (referrer != null) {
            // Called whether or not AdmanTracker.init has run. The install request is added only
            // if it has.
            AdmanTracker.trackReferrer(referrer);
        }
    }
}
