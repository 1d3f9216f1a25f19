package com.belberio.android.sdk.end.djitads;

import android.content.Context;

/**
 * An ad for one placement, as the app and the SDK's managers see it.
 */
public interface Ad {

    /**
     * Life-cycle callbacks, always delivered on the main thread.
     */
    interface AdListener {
        void onAdFilled(Ad ad);

        void onAdLoaded(Ad ad);

        void onAdDisplayed(String uuid, Ad ad);

        void onAdDismissed(String uuid, Ad ad);

        void onAdError(Ad ad, AdError error);
    }

    /**
     * Click actions, one for each click kind of the ad.
     */
    interface AdActionListener {
        void onOpenService(String uuid, Ad ad, String service, String data);

        void onOpenStore(String uuid, Ad ad, String itemId);

        void onInstallApplication(String uuid, Ad ad, String packageName, String url);

        void onOpenUrl(String uuid, Ad ad, String url);
    }

    String getPlacementId();

    /**
     * The placement id is the ad's key in the registry, the timing store and the media cache.
     */
    default String getId() {
        return getPlacementId();
    }

    boolean load();

    boolean display(Context context);

    String getDisplayedUuid();

    void release(boolean forceDeletion);

    /**
     * The normal release: the listeners are detached.
     */
    default void release() {
        release(false);
    }

    void reportError(AdError error);

    boolean markLoading();

    boolean markLoaded();

    boolean markDisplaying();

    boolean markDisplayed();

    boolean markClicked();

    boolean markDismissed();

    void setOrientationUsed(String orientationUsed);

    InterstitialAdMetaData getLandscapeMetaData();

    InterstitialAdMetaData getPortraitMetaData();

    InterstitialAdMetaData getMetaDataForOrientation();
}
