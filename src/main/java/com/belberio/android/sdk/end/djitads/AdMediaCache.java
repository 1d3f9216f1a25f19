/*
 * Builds paths to downloaded ad media under the app's files directory. One shared instance keeps
 * the base directory, and each lookup appends the ad id and uuid.
 */
package com.belberio.android.sdk.end.djitads;

import android.content.Context;

import java.io.File;

/**
 * Finds the files that {@link AdDownloadManager} saved: filesDir/ad/interstitial/&lt;ad id&gt;/&lt;uuid&gt;.
 */
class AdMediaCache {

    private static AdMediaCache instance;

    private final File adDirectory;

    private AdMediaCache(Context context) {
        adDirectory = new File(context.getFilesDir(), "ad" + File.separator + "interstitial");
    }

    static AdMediaCache getInstance(Context context) {
        if (instance == null) {
            // Only the first context counts, and later calls reuse its directory.
            instance = new AdMediaCache(context.getApplicationContext());
        }
        return instance;
    }

    File getMedia(String adId, String uuid) {
        // Only builds the path, without checking that the file exists.
        return new File(new File(adDirectory, adId), uuid);
    }
}
