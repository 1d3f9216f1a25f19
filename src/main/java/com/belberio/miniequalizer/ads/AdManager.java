package com.belberio.miniequalizer.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belberio.android.sdk.end.admediation.MediationManager;
import com.belberio.android.sdk.end.djitads.Ad;
import com.belberio.android.sdk.end.djitads.AdError;
import com.belberio.android.sdk.end.djitads.InterstitialAd;
import com.belberio.android.sdk.end.djitads.InterstitialAdManager;

/**
 * Shows the interstitial of the "djit-ad-network" advertiser that the mediation selected, and
 * reports how it went back to the mediation: filled, displayed, dismissed, or failed (the
 * mediation then goes on to its next advertiser).
 */
public class AdManager implements Ad.AdListener, Ad.AdActionListener {

    private static final String AD_NETWORK = "djit-ad-network";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    private static AdManager instance;

    private final Context context;

    private AdManager(Context context) {
        this.context = context;
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Obtains the interstitial of the advertiser placement and loads it; it is shown once loaded.
     *
     * @param placement           the mediation placement the ad is for.
     * @param advertiserPlacement the ad network's placement id.
     */
    public void loadAd(String placement, String advertiserPlacement) {
        InterstitialAd ad = InterstitialAdManager.getInstance().obtain(advertiserPlacement);
        ad.setAdListener(this);
        ad.setAdActionListener(this);
        ad.load();
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onAdFilled(Ad ad) {
        MediationManager.getInstance().onAdFilled(AD_NETWORK);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        ad.display(context);
    }

    @Override
    public void onAdDisplayed(String uuid, Ad ad) {
        MediationManager.getInstance().onAdDisplayed(AD_NETWORK);
    }

    @Override
    public void onAdDismissed(String uuid, Ad ad) {
        MediationManager.getInstance().onAdDismissed(AD_NETWORK);
    }

    @Override
    public void onAdError(Ad ad, AdError error) {
        MediationManager.getInstance().skipAdvertiserForPlacement(AD_NETWORK);
    }

    @Override
    public void onOpenService(String uuid, Ad ad, String service, String data) {
        // The app has no service that an ad could open.
    }

    @Override
    public void onOpenStore(String uuid, Ad ad, String itemId) {
        openUrl(STORE_URL + itemId);
    }

    @Override
    public void onInstallApplication(String uuid, Ad ad, String packageName, String url) {
        openUrl(url != null ? url : STORE_URL + packageName);
    }

    @Override
    public void onOpenUrl(String uuid, Ad ad, String url) {
        openUrl(url);
    }
}
