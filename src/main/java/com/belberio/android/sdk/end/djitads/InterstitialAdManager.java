package com.belberio.android.sdk.end.djitads;

import android.content.Context;

import java.util.Set;

/**
 * Manages the cycle of the {@link InterstitialAd}.
 */
public abstract class InterstitialAdManager {
    /**
     * Created lazily on first getInstance call. Every instance is an InterstitialAdManagerImpl.
     */
    private static InterstitialAdManager sharedInstance;

    /**
     * @return the singleton instance of this manager.
     */
    public static InterstitialAdManager getInstance() {
        // The returned manager still needs initialize or initializeDefault before obtain.
        if (sharedInstance == null) {
            sharedInstance = new InterstitialAdManagerImpl();
        }
        return sharedInstance;
    }

    /**
     * Returns the ad registered for this placement and starts loading its data. Implementations
     * may throw if not initialized.
     */
    public abstract InterstitialAd obtain(String placementId);

    /**
     * Initialize the manager with the placement ids of the interstitials.
     *
     * @param placementIds Set of all the possible <code>placementId</code> of the interstitials that will be displayed.
     */
    public abstract void initialize(Set<String> placementIds);

    /**
     * Must be called by an {@link InterstitialAd} to load a specific ad.
     *
     * @param ad The unloaded {@link InterstitialAd}.
     */
    abstract boolean loadAd(Ad ad);

    /**
     * Must be called by an {@link InterstitialAd} to display a specific ad.
     *
     * @param ad      The loaded {@link InterstitialAd}.
     * @param context The context that trigger the {@link InterstitialAd} display.
     * @return Boolean to know if the <code>{@link AdActivityLauncher}</code> will launch the ad.
     */
    abstract boolean displayAd(Ad ad, Context context);

    /**
     * Initialize the manager with no placement id. <strong>The <code>initialize</code> method has effect only once.</strong>
     */
    public abstract void initializeDefault();

    /**
     * Destroy the current managed object associate to the {@link InterstitialAd}.
     *
     * @param ad is the {@link InterstitialAd} representing the placement.
     */
    abstract void discardAd(Ad ad);
}
