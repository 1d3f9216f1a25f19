package com.belberio.android.sdk.end.networkstatus;

/**
 * Told by NetworkStatusManager when the network is back.
 */
public interface NetworkStatusListener {

    /**
     * @return true to be removed from the listeners
     */
    boolean onNetworkChanged();
}
