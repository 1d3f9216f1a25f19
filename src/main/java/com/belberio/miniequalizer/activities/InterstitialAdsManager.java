/*
 * Connects one interstitial placement, "EqFreeInterstitial", to the shared mediation manager, and
 * starts in-app billing setup so the store's product inventory gets queried. The constructor
 * creates the billing helper and registers the slot id with the interstitial ad manager.
 * initialize registers this object as the advertiser source for the placement, refreshes stale
 * discounts and starts billing setup. showInterstitial and onPause add and remove this object as a
 * mediation listener, and releaseInterstitial starts the placement. When mediation selects an
 * advertiser, only the "djit-ad-network" case loads an ad; a null or unknown network skips to the
 * next advertiser.
 */
package com.belberio.miniequalizer.activities;

import android.content.Context;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.belberio.android.sdk.end.admediation.AdRequest;
import com.belberio.android.sdk.end.admediation.AdSlot;
import com.belberio.android.sdk.end.admediation.Advertiser;
import com.belberio.android.sdk.end.admediation.MediationManager;
import com.belberio.android.sdk.end.djitads.InterstitialAdManager;
import com.belberio.miniequalizer.ads.AdManager;
import com.belberio.miniequalizer.config.ThemeColors;
import com.belberio.miniequalizer.store.StoreManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InterstitialAdsManager implements MediationManager.AdvertisersSource, MediationManager.MediationListener {

    /**
     * Taken from the singleton once in the constructor and used by every lifecycle method below.
     */
    private final MediationManager mediationManager;
    private Context context;
    /**
     * Set to null by destroy; the setup callback checks for null so a late result after destroy is
     * ignored.
     */
    private IabHelper billingHelper;

    public InterstitialAdsManager(MainActivity mainActivity) {
        // The application context is kept rather than the activity, so this field and the helpers
        // built from it do not reference the activity.
        this.context = mainActivity.getApplicationContext();
        this.billingHelper = new IabHelper(this.context, ThemeColors.getPublicKey());
        billingHelper.enableDebugLogging(false);

        mediationManager = MediationManager.getInstance();

        Set<String> slotIds = new HashSet<>();
        slotIds.add("EqFreeInterstitial");
        InterstitialAdManager.getInstance().initialize(slotIds);
    }

    @Override
    public List<Advertiser> loadAdvertisers(String placement) {
        // A new empty list on every call, whatever the placement.
        return new ArrayList<>(); // No advertisers are provided.
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onAdvertiserSelected(AdRequest request, AdSlot slot, Advertiser advertiser, boolean isPortraitMode) {
        String adNetwork = advertiser.getAdNetwork();
        // Checked before the switch because a switch on a null String throws NullPointerException.
        if (null == adNetwork) {
            mediationManager.skipToNextAdvertiser();
            return;
        }
        switch (adNetwork) {
            case "djit-ad-network": {
                // retrieve the advertiser's placement, if any
                String advertiserPlacement = advertiser.getAdvertiserPlacement();

                // if a specific placement is provided, use it
                if (null != advertiserPlacement) {
                    // The slot id is fixed; only the placement changes, coming from the advertiser
                    // when it has one.
                    AdManager.getInstance(context).loadAd("EqFreeInterstitial", advertiserPlacement);
                }
                // otherwise, reuse the placement requested by the mediation
                else {
                    AdManager.getInstance(context).loadAd("EqFreeInterstitial", "EqFreeInterstitial");
                }
                break;
            }
            default: {
                // Any network other than "djit-ad-network" is passed over so mediation can try the
                // next one.
                mediationManager.skipToNextAdvertiser();
            }
        }
    }

    @Override
    public void onFailed() {

    }

    public void initialize() {
        // bind listeners to mediationManager
        mediationManager.registerAdvertisersSource("EqFreeInterstitial", this);

        // Discount refresh and billing setup both go through the StoreManager singleton, which
        // also supplies the SKUs and the inventory listener below.
        StoreManager.getInstance(context).refreshDiscountsIfStale();
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Inventory is queried only when setup succeeded and destroy has not yet cleared
                // the helper.
                if (result.isSuccess() && null != billingHelper) {
                    billingHelper.queryInventoryAsync(StoreManager.getInstance(context).getSkus(),
                                                      StoreManager.getInstance(context).getInventoryListener());
                }
            }
        });
    }

    public void destroy() {
        if (null != billingHelper) {
            billingHelper.dispose();
            billingHelper = null;
        }

        // unbind listeners
        mediationManager.removeListener(this);
    }

    public void showInterstitial() {
        // Add this as a mediation listener
        mediationManager.addListener(this);
        // Resume the mediation.
        mediationManager.resume();
    }

    public void onPause() {
        // Reset the mediation.
        mediationManager.reset();
        // we don't listen to mediation anymore.
        mediationManager.removeListener(this);
    }

    public void releaseInterstitial() {
        mediationManager.startPlacement("EqFreeInterstitial");
    }

}
