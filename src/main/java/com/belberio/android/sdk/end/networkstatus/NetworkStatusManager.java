/*
 * Keeps one shared registry of network-status listeners and answers whether a network is
 * available. initialize must run first, or addListener and isNetworkAvailable throw
 * IllegalStateException. It stores the application context and registers a
 * ConnectivityChangeReceiver for connectivity broadcasts. notifyListeners is reached from the
 * package's intent service; it calls every listener while holding the list lock and drops those
 * that return true.
 */
package com.belberio.android.sdk.end.networkstatus;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Singleton to manage Network status changes
 */
public class NetworkStatusManager {

    private static NetworkStatusManager instance;

    private Context context;

    private final List<NetworkStatusListener> listeners = new ArrayList<>();

    private NetworkStatusManager() {
        // hide the constructor to create a singleton
    }

    public static NetworkStatusManager getInstance() {
        if (instance == null) {
            instance = new NetworkStatusManager();
        }

        return instance;
    }

    public void initialize(Context context) {
        // The context check turns any later initialize into a no-op, so the receiver is registered
        // once. Keeping the application context means the singleton holds no activity.
        if (this.context == null) {
            this.context = context.getApplicationContext();

            // register receiver
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

            this.context.registerReceiver(new ConnectivityChangeReceiver(), filter);
        }
    }

    public void addListener(NetworkStatusListener listener) {
        if (context == null) {
            throw new IllegalStateException("Call initialize first");
        }

        // Null and duplicate listeners are skipped, so each listener is called at most once per
        // notification.
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(NetworkStatusListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public boolean isNetworkAvailable() {
        if (context == null) {
            throw new IllegalStateException("Initialize NetworkStatusManager first");
        }

        return NetworkChecker.isNetworkAvailable(context);
    }

    /* package */ void notifyListeners() {
        synchronized (listeners) {
            ListIterator<NetworkStatusListener> iterator = listeners.listIterator();
            while (iterator.hasNext()) {
                NetworkStatusListener listener = iterator.next();
                if (listener.onNetworkChanged()) { // listeners returning true are removed
                    iterator.remove();
                }
            }
        }
    }
}
