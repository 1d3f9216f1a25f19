package com.belberio.android.sdk.end.networkstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by NetworkStatusManager for connectivity changes. Only a network that is back (not a
 * loss, nor the sticky replay at registration) reaches the listeners.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isInitialStickyBroadcast() && NetworkChecker.isConnected(context)) {
            NetworkChangeReceiverIntentService.requestNetworkCheck(context);
        }
    }
}
