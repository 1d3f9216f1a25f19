/*
 * Takes placements from the installation key through to filled and cached ads. initialize and load
 * check EndConfig for an installation id and either load at once or queue ids and register as an
 * installation listener; onInstallation then runs the queued load. loadAds keeps only initial ads
 * plus the explicitly requested one, asks FillManager to fill them, and passes a session tag
 * naming the requested ad, which onFillSucceeded uses to start its download. pendingPlacementId,
 * pendingPlacements and explicitLoad carry state from load to onInstallation, and loadAds resets
 * all three when it finishes.
 */
package com.belberio.android.sdk.end.djitads;

import android.text.TextUtils;

import com.belberio.android.sdk.end.EndConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Fills and caches placements through FillManager and AdManager. If no API key exists yet, it
 * waits for EndConfig to deliver one through onInstallation.
 */
class DefaultAdLoader extends AdLoader implements FillManager.AdLoadListener, EndConfig.InstallationListener {

    /**
     * Set once by initialize, so any later call returns without loading again.
     */
    private boolean started = false;
    /**
     * Set by load when no key exists yet: the requested id, the queued ids, and a flag telling
     * loadAds to handle that id separately.
     */
    private String pendingPlacementId;
    private final Set<String> pendingPlacements = new HashSet<>();
    private boolean explicitLoad = false;

    private final FillManager fillManager = FillManager.getInstance();
    private final AdManager cacheController = AdManager.getInstance();
    private final AdRegistry adRegistry = AdRegistry.getInstance();

    /**
     * Registers for fill callbacks at construction, so fill results reach this loader even before
     * loadAds runs.
     */
    protected DefaultAdLoader() {
        fillManager.addListener(this);
    }

    private void cacheAd(InterstitialAd ad) {
        cacheController.startDownload(ad);
    }

    /**
     * Both managers are initialized even when there are no placements. The pending state is
     * cleared in every case, so a later explicit load starts fresh.
     */
    private void loadAds(Set<String> placements, String apiKey) {
        //Setup stuff to be able to load
        fillManager.init(apiKey);
        cacheController.initialize();

        if (null != placements && !placements.isEmpty()) {
            //Filter out unneeded ids
            List<String> placementIds = new ArrayList<>(placements);
            // Works on a copy, so removing ids does not change the set passed in, which may be
            // pendingPlacements, cleared at the end.
            filterPlacements(placementIds, pendingPlacementId);

            //Actually do the loading
            fillManager.addListener(this);
            // The requested ad's state picks the case. An initial ad is filled along with the
            // others under its own tag. A filling ad is left out and only tagged, so its fill
            // already in progress leads to caching. A filled or loaded ad is left out, its
            // durations are recorded, and the rest are filled with no tag.
            if (explicitLoad) {
                if (null != pendingPlacementId && placementIds.contains(pendingPlacementId)) {
                    InterstitialAd ad = adRegistry.findAdById(pendingPlacementId);
                    if (null == ad) {
                        //Something wrong
                        fillManager.load(placementIds);
                    } else if (ad.isInitial()) {
                        fillManager.load(placementIds, pendingPlacementId);
                    } else if (ad.isFilling()) {
                        //Remove this session's fill id from next fill
                        placementIds.remove(pendingPlacementId);
                        fillManager.setSessionTag(pendingPlacementId);
                        fillManager.load(placementIds);
                    } else if (ad.isFilled() && !ad.isLoaded()) {
                        //Remove this session's fill id from next fill
                        ad.recordFillTime();
                        // Skipping an ad that is already loading avoids starting a second download
                        // of it.
                        if (!ad.isLoading()) {
                            cacheAd(ad);
                        }
                        placementIds.remove(pendingPlacementId);
                        fillManager.setSessionTag(null);
                        fillManager.load(placementIds);
                    } else if (ad.isLoaded()) {
                        //Just load the other placements
                        ad.recordFillTime();
                        ad.recordLoadTime();
                        placementIds.remove(pendingPlacementId);
                        fillManager.setSessionTag(null);
                        fillManager.load(placementIds);
                    }
                } else {
                    //Something went terribly wrong so report errors to everyone
                    for (InterstitialAd ad : adRegistry.getAllAds()) {
                        ad.reportError(new AdError("AD_ERROR_END_ENDED_FAILED", "onEndEnded: We can't get the id from the explicit app load"));
                    }
                }
            } else {
                //Do the generic load
                fillManager.setSessionTag(null);
                fillManager.load(placementIds);
            }
        }
        pendingPlacementId = null;
        pendingPlacements.clear();
        explicitLoad = false;
    }

    /**
     * Keeps an id only if its ad is registered and is either still initial or the one being
     * explicitly loaded. Example: [a, null, b], with a initial and b filled but not requested,
     * becomes [a].
     */
    private void filterPlacements(List<String> placementIds, String forCurrentLoading) {
        ListIterator<String> listIterator = placementIds.listIterator();
        while (listIterator.hasNext()) {
            String id = listIterator.next();
            if (id == null) {
                listIterator.remove();
            } else {
                InterstitialAd ad = adRegistry.findAdById(id);
                if (null != ad && (ad.isInitial() || id.equals(forCurrentLoading))) {
                    //Do nothing
                } else {
                    listIterator.remove();
                }
            }
        }
    }


    /**
     * Only the ad named by the tag is acted on; other entries in filledAds are not cached here.
     */
    @Override
    public void onFillSucceeded(List<InterstitialAd> filledAds, String forSessionTag) {
        if (forSessionTag != null) {
            InterstitialAd ad = adRegistry.findAdById(forSessionTag);
            if (null != ad) {
                if (ad.isFilled()) {
                    cacheAd(ad);
                } else {
                    //Fill failed error somehow
                    ad.reportError(new AdError("AD_ERROR_FILL_FAILED", "The FillManager succeeded but the ad is not mark as isFilled."));
                }
            }
        }
    }

    @Override
    public void onFillFailed(List<String> requests, List<FillAdResponse> response) {
        // requests must be non-null, since both the join and getAdsByPlacements use it. Only
        // registered ads whose ids appear in requests get the error.
        String message = "The fill failed. The reason could be that the server placement ids don't match with the app placement ids. The second reason: the server response is not valid: content missing... The app placement ids are: " +
                TextUtils.join(", ", requests) + ".";
        if (null != response) {
            message += " The server response is: " + TextUtils.join(", ", response);
        }
        AdError error = new AdError("AD_ERROR_FILL_FAILED", message);
        List<InterstitialAd> ads = adRegistry.getAdsByPlacements(requests);
        for (InterstitialAd ad : ads) {
            ad.reportError(error);
        }
    }

    @Override
    void initialize(Set<String> placementIds) {
        if (started) {
            return;
        }
        started = true;
        EndConfig config = EndConfig.getInstance();
        // The installation id serves as the API key for filling.
        String apiKey = config.getInstallationId();
        if (!TextUtils.isEmpty(apiKey)) {
            //Do a load straight away
            loadAds(placementIds, apiKey);
        } else {
            //The key is not ready to use yet, just wait then load all at once
            pendingPlacements.clear();
            // Stored until onInstallation receives a key, then loaded all together.
            if (placementIds != null) {
                pendingPlacements.addAll(placementIds);
            }
            config.addInstallationListener(this);
        }
    }

    @Override
    public boolean onInstallation(String key) {
        if (key == null) {
            //Set all ads in errors
            AdError error = new AdError("AD_ERROR_END_INITIALIZE_FAILED", "The End SDK installation failed.");
            for (InterstitialAd ad : adRegistry.getAllAds()) {
                ad.reportError(error);
            }
            return false;
        } else {
            //You can use the key now
            loadAds(pendingPlacements, key);
            return true;
        }
    }

    @Override
    void load(String adId) {
        InterstitialAd ad = adRegistry.findAdById(adId);
        if (null != ad) {
            EndConfig config = EndConfig.getInstance();
            String key = config.getInstallationId();

            if (!TextUtils.isEmpty(key)) {
                if (!ad.isFilled()) {
                    //Check if we need to fill it
                    fillManager.init(key);
                    fillManager.addListener(this);
                    if (!ad.isFilling()) {
                        fillManager.load(adId, true);
                    }
                } else if (!ad.isLoaded()) {
                    //Just make sure we get it cached
                    ad.recordFillTime();
                    if (!ad.isLoading()) {
                        cacheAd(ad);
                    }
                } else {
                    ad.recordFillTime();
                    ad.recordLoadTime();
                }
            } else {
                //Wait for the key to be ready then do a load
                explicitLoad = true;
                pendingPlacementId = adId;
                // The set already ignores duplicates, so this check only skips an add that would
                // change nothing.
                if (!pendingPlacements.contains(adId)) {
                    pendingPlacements.add(adId);
                }
                // pendingPlacements may already hold ids queued by initialize, so the later load
                // covers both sets.
                config.addInstallationListener(this);
            }
        } else {
            throw new IllegalStateException("Can't get the ads.");
        }
    }
}
