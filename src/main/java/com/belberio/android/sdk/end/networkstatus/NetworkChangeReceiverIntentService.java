/*
 * Runs a network-change notification off the main thread. requestNetworkCheck starts this service
 * with a private action string. onHandleIntent then runs on the service's worker thread, checks
 * that action and asks the NetworkStatusManager singleton to notify its listeners. A null intent
 * or any other action is ignored.
 */
package com.belberio.android.sdk.end.networkstatus;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Intent service notifying the {@link NetworkStatusManager} listeners of a network change.
 */
public class NetworkChangeReceiverIntentService extends IntentService {

    public NetworkChangeReceiverIntentService() {
        super(NetworkChangeReceiverIntentService.class.getSimpleName());
    }

    /**
     * Package-private, so only classes in this package can trigger a check through this service.
     */
    static void requestNetworkCheck(Context context) {
        Intent intent = new Intent(context, NetworkChangeReceiverIntentService.class);
        intent.setAction(Actions.ACTION_IS_NETWORK);

        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Actions.ACTION_IS_NETWORK.equals(action)) {
                NetworkStatusManager.getInstance().notifyListeners();
            }
        }
    }

    static final class Actions {

        private static final String ACTION_IS_NETWORK = "NetworkChangeReceiverIntentService.Actions.ACTION_IS_NETWORK";

    }

}
