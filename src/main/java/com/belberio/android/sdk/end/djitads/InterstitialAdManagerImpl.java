package com.belberio.android.sdk.end.djitads;

import android.content.Context;

import java.util.Set;

class InterstitialAdManagerImpl extends InterstitialAdManager {

    private boolean isInitialized = false;
    private final AdRegistry adRegistry;
    private final AdLoader adLoader;
    private final AdActivityLauncher adLauncher;

    protected InterstitialAdManagerImpl() {
        adRegistry = AdRegistry.getInstance();
        adLoader = AdLoader.getInstance();
        adLauncher = AdActivityLauncher.getInstance();
    }

    /**
     * Check that the {@link InterstitialAd} has all the needed data.
     *
     * @param interstitialAd is the {@link InterstitialAd} to be check.
     * @return boolean with value on condition : true if everything is alright else false.
     */
    private boolean validateFillData(InterstitialAd interstitialAd) {
        // A null ad gives false without reporting anything, since there is no ad to report to.
        if (interstitialAd != null) {
            if (!interstitialAd.isFilled()) {
                interstitialAd.reportError(new AdError(
                        "AD_ERROR_CANT_FIND_FILL_DATA",
                        "The fill data are not loaded."));
            } else if (interstitialAd.getPortraitMetaData() == null && interstitialAd.getLandscapeMetaData() == null) {
                interstitialAd.reportError(new AdError(
                        "AD_ERROR_CANT_FIND_FILL_DATA",
                        "The fill data are is empty."));
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Check that the ad is loaded.
     *
     * @param interstitialAd is the {@link InterstitialAd} to be check.
     * @return boolean with value on condition : true if everything is alright else false.
     */
    private boolean isReadyToDisplay(InterstitialAd interstitialAd) {
        return interstitialAd.isLoaded();
    }

    /**
     * Obtaining a ad for this placement. First the implementation obtain an already created
     * or default ad for the inserted placement id. And second it asks the loader for the placement. When this function is
     * called, an
     * ad should be return immediately and can then be loaded when the user want to.
     *
     * @param placementId is the placement id of the requested ad page.
     * @return {@link InterstitialAd} instance.
     */
    @Override
    public InterstitialAd obtain(String placementId) {
        // The caller initializes first, with initialize or initializeDefault.
        if (!isInitialized) {
            throw new IllegalStateException("Initialize this manager first.");
        }
        // The ad is returned at once, before the loader has finished. The caller must still load
        // it before displaying.
        InterstitialAd ad = adRegistry.getOrCreateAd(placementId);
        adLoader.load(placementId);
        return ad;
    }

    @Override
    public void initialize(Set<String> placementIds) {
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        adLoader.initialize(placementIds);
    }

    /**
     * Must be called by an {@link InterstitialAd} to load a specific ad.
     *
     * @param ad The unloaded {@link InterstitialAd}.
     */
    @Override
    boolean loadAd(Ad ad) {
        InterstitialAd intAd = adRegistry.getAd(ad);
        if (intAd == null) {
            if (ad instanceof InterstitialAd) {
                ad.reportError(new AdError(
                    "AD_ERROR_CANT_FIND_AD", "Internal InterstitialAdManagerImpl error. Can't get the Ad from ObtainManager"));
            }
            return false;
        } else if (intAd.isLoading()) {
            return false;
        } else if (intAd.isLoaded()) {
            // An already loaded ad is announced again through recordLoadTime, so the onAdLoaded
            // the caller awaits after load() still arrives.
            if (isReadyToDisplay(intAd)) {
                intAd.recordLoadTime();
                return true;
            } else {
                return false;
            }
        }
        // Statuses 0 to 2 restart loading for the placement.
        adLoader.load(ad.getPlacementId());
        return true;
    }

    /**
     * Must be called by an {@link InterstitialAd} to display a specific ad.
     *
     * @param ad      The loaded {@link InterstitialAd}.
     * @param context The context that trigger the {@link InterstitialAd} display.
     * @return Boolean to know if the <code>{@link AdActivityLauncher}</code> will launch the ad.
     */
    @Override
    boolean displayAd(Ad ad, Context context) {
        InterstitialAd intAd = adRegistry.getAd(ad);
        if (intAd == null) {
            if (ad instanceof InterstitialAd) {
                ad.reportError(new AdError(
                    "AD_ERROR_CANT_FIND_AD", "Internal InterstitialAdManagerImpl error. Can't get the Ad from ObtainManager"));
            }
            return false;
        } else if (intAd.isDisplaying()) {
            intAd.reportError(new AdError(
                "AD_ERROR_ALREADY_DISPLAYING",
                "Ad already displaying"));
            return false;
        } else if (intAd.isDisplayed()) {
            intAd.reportError(new AdError(
                "AD_ERROR_ALREADY_DISPLAYED",
                "Ad already displayed"));
            return false;
        } else if (!intAd.isLoaded()) {
            intAd.reportError(new AdError(
                "AD_ERROR_DISPLAY_NOT_LOADED",
                "Call display with an Ad not loaded."));
            return false;
        }
        if (validateFillData(intAd) && isReadyToDisplay(intAd)) {
            // The placement id and the Configuration orientation constant are passed to the
            // launcher. The launcher reads the ad back by placement, not by reference.
            adLauncher.show(ad.getPlacementId(), context.getResources().getConfiguration().orientation);
            return true;
        }
        return false;
    }

    @Override
    public void initializeDefault() {
        initialize(null);
    }

    /**
     * Destroy the current managed object associate to the {@link InterstitialAd}.
     *
     * @param ad is the {@link InterstitialAd} representing the placement.
     */
    @Override
    void discardAd(Ad ad) {
        // The ad is looked up by placement id, so the registered ad for this placement is reset,
        // not necessarily the passed instance.
        String placementId = ad.getPlacementId();
        InterstitialAd registeredAd = adRegistry.findAdById(placementId);
        if (registeredAd != null) {
            registeredAd.resetTimes();
        }
    }
}
