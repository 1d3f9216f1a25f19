/*
 * Reacts to connectivity broadcasts by asking EventWakeupService for a wifi wakeup, and offers
 * isWifiConnected, which the dispatcher uses to choose between wifi and timer handling.
 */
package com.belberio.android.sdk.end.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * WifiReceiver is a BroadcastReceiver that receives connectivity changes
 * and requests a wakeup once wifi is connected.
 */
public class WifiReceiver extends BroadcastReceiver {

    static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Being connected is not enough; the active network must also be of wifi type.
        return networkInfo != null && networkInfo.isConnected() &&
                networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service yields null, which isWifiConnected reads as not on wifi.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }

        NetworkInfo networkInfo = intent.getParcelableExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO);
        // The broadcast's network must be connected and the currently active network must be wifi;
        // both are checked because the broadcast may describe a different network.
        if (networkInfo != null && networkInfo.isConnected() && isWifiConnected(context)) {
            EventWakeupService.requestWifiWakeup(context);
        }
    }
}
