package com.belberio.android.sdk.end.djitads;

/**
 * Downloads and caches the contents of filled ads.
 */
abstract class AdManager {

    private static AdManager instance;

    static AdManager getInstance() {
        if (instance == null) {
            instance = new AdDownloadManager();
        }
        return instance;
    }

    abstract void initialize();

    abstract boolean startDownload(Ad ad);
}
