package com.belberio.android.sdk.end.djitads;

/**
 * The presenter of {@link InterstitialAdActivity}: it hands the ad content to the activity and
 * turns the image and video views' events into the ad's status changes.
 */
interface AdPlayer extends ImageAdView.AdPictureListener, VideoAdView.VideoAdListener {

    /**
     * The screen showing the ad.
     */
    interface Listener {
        void close();
    }

    void setListener(Listener listener);

    /**
     * @param orientation a {@link android.content.res.Configuration} orientation.
     * @return the ad's content for that orientation, or null.
     */
    InterstitialAdMetaData getOrientedAd(Ad ad, int orientation);
}
