/*
 * Launches a registered ad in the interstitial activity and turns that activity's playback
 * callbacks into state changes on the ad. show keeps the ad as currentAd once markDisplaying
 * succeeds. onPlay marks it displayed, while onComplete, onSkip, onError and a non-skippable
 * onDismiss close the listener, record the outcome and release the ad. getOrientedAd picks
 * landscape or portrait metadata for the parent orientation.
 */
package com.belberio.android.sdk.end.djitads;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.NullChecks;

class InterstitialVideoPlayer extends AdActivityLauncher {

    private final AdRegistry adRegistry = AdRegistry.getInstance();
    private Ad currentAd;
    private AdPlayer.Listener listener = null;

    protected InterstitialVideoPlayer() {
    }

    private static String errorName(int type) {
        // Turns a MediaPlayer error code into its constant name for the error message; any other
        // code gives "unknown".
        String typeName;
        switch (type) {
            case MediaPlayer.MEDIA_ERROR_IO:
                typeName = "MediaPlayer.MEDIA_ERROR_IO";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                typeName = "MediaPlayer.MEDIA_ERROR_MALFORMED";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                typeName = "MediaPlayer.MEDIA_ERROR_UNSUPPORTED";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                typeName = "MediaPlayer.MEDIA_ERROR_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_ERROR_SYSTEM:
                typeName = "MediaPlayer.MEDIA_ERROR_SYSTEM";
                break;
            default:
                typeName = "unknown";
                break;
        }
        return typeName;
    }

    @Override
    public InterstitialAdMetaData getOrientedAd(Ad ad, int parentOrientation) {
        // The ad is looked up again by id, so an unregistered ad gives null. An orientation other
        // than landscape or portrait also gives null and records no orientation used.
        InterstitialAdMetaData adContent = null;
        Ad registeredAd = adRegistry.findAdById(ad.getId());
        if (registeredAd != null) {
            if (parentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                registeredAd.setOrientationUsed("landscape");
                adContent = registeredAd.getLandscapeMetaData();
            } else if (parentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                registeredAd.setOrientationUsed("portrait");
                adContent = registeredAd.getPortraitMetaData();
            }
        }
        return adContent;
    }

    @Override
    public void setListener(AdPlayer.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String error, int type) {
        // The listener is closed even when no ad is current; the error report and release need a
        // current ad.
        if(listener != null){
            listener.close();
        }

        if (currentAd != null) {

            currentAd.reportError(new AdError(error, "Can't play the video ad with a " + errorName(type) + " error.", type));
            currentAd.release();
        }
    }

    @Override
    public void onDismiss() {

        if (currentAd != null) {

            InterstitialAdMetaData metaDataForOrientation = currentAd.getMetaDataForOrientation();
            // Only a non-skippable ad is closed here; for a skippable one, or when there is no
            // metadata, dismissal does nothing.
            if (metaDataForOrientation != null && !metaDataForOrientation.isSkippable()) {

                if(listener != null){
                    listener.close();
                }
                currentAd.markDismissed();
                currentAd.release();
            }
        }
    }

    @Override
    boolean show(String adId, int parentOrientation) {

        NullChecks.requireNonNull(adId);
        EndConfig config = EndConfig.getInstance();
        Context context = config.getContext();
        NullChecks.requireNonNull(context, "Initialize EndManager first.");

        boolean showed = false;
        Ad ad = adRegistry.findAdById(adId);

        // markDisplaying must succeed, otherwise nothing is launched and false is returned.
        // currentAd is set before the activity starts, so the callbacks that follow act on this
        // ad.
        if (ad != null && ad.markDisplaying()) {
            currentAd = ad;
            InterstitialAdActivity.startForAd(context, adId, parentOrientation);
            showed = true;
        }
        return showed;
    }

    @Override
    public void onPlay() {
        if (currentAd != null) {
            currentAd.markDisplayed();
        }
    }

    @Override
    public void onComplete() {

        if(listener != null){
            listener.close();
        }

        if (currentAd != null) {
            // A completion is recorded as a click before the ad is released.
            currentAd.markClicked();
            currentAd.release();
        }
    }

    @Override
    public void onSkip() {

        if(listener != null){
            listener.close();
        }

        if (currentAd != null) {
            currentAd.markDismissed();
            currentAd.release();
        }
    }
}
