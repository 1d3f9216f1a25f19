package com.belberio.android.sdk.end.djitads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.NullChecks;
import com.belberio.android.sdk.end.SdkServerUrl;
import com.belberio.android.sdk.end.networkstatus.NetworkChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ad manager in charge of the API calls
 */
class FillManagerImpl extends FillManager {

    /**
     * Callbacks compare the current thread with this one to decide whether to run listeners
     * directly or repost them.
     */
    private final Thread mainThread;

    private final Handler mainHandler;

    /**
     * List of listeners {@see FillManagerImpl.notifyFailure} and {@see FillManagerImpl.notifySuccess}
     */
    private final List<AdLoadListener> listeners = new ArrayList<AdLoadListener>();

    // Monitor manager initialisation
    private boolean started = false;

    // Web service
    private AdService service;

    /**
     * A session tag is a tag that is not linked to a particular object but which will still
     * be passed further to the success callbacks.
     */
    private String sessionTag;

    // CONSTRUCTORS

    /**
     * Constructor
     */
    FillManagerImpl() {
        // Retrieve main thread data and create main handler
        Looper mainLooper = Looper.getMainLooper();
        mainThread = mainLooper.getThread();
        mainHandler = new Handler(mainLooper);
    }

    // LISTENER CALLBACKS (and private)

    /**
     * Notify callback failure
     */
    private void notifyFailure(final List<String> pRequestedPlacementIds,
                               final List<FillAdResponse> pFillAdResponses) {
        // Listeners always run on the main thread. A call from another thread reposts this same
        // method, which then takes the else branch.
        if (Thread.currentThread() != mainThread) {
            // This is not the main thread: post it on the main thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailure(pRequestedPlacementIds, pFillAdResponses);
                }
            });
        } else {
            // Blocks addListener from other threads while the list is being iterated.
            synchronized (listeners) {
                for (AdLoadListener listener : listeners) {
                    listener.onFillFailed(pRequestedPlacementIds, pFillAdResponses);
                }
            }
        }
    }

    /**
     * Notify callback success
     */
    private void notifySuccess(final List<InterstitialAd> pInterstitialAds,
                               final String pSessionTag) {
        if (Thread.currentThread() != mainThread) {
            // This is not the main thread: post it on the main thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifySuccess(pInterstitialAds, pSessionTag);
                }
            });
        } else {
            synchronized (listeners) {
                for (AdLoadListener listener : listeners) {
                    listener.onFillSucceeded(pInterstitialAds, pSessionTag);
                }
            }
        }
    }

    // EXTERNAL CALLS

    @Override
    void init(final String appSecret) {
        // Checked on every call, even though only the first call uses the secret.
        NullChecks.requireNonNull(appSecret);

        // Create the web service only once
        if (!started) {
            EndConfig config = EndConfig.getInstance();

            // Client identifiers
            final String appId = config.getAppId();
            final String clientId = config.getClientId();
            NullChecks.requireNonNull(appId, "End manager initialization failed");
            NullChecks.requireNonNull(clientId, "End manager initialization failed");

            // API access
            final String endPoint = SdkServerUrl.resolve(config.isLogEnabled() ?
                    "https://dev.ads-api.example" :
                    "https://ads-api.example");

            // The logging flag selects the dev endpoint above and is also passed to the client
            // factory.
            service = ApiClientFactory.createRetrofit(
                    endPoint, config.isLogEnabled(), appId, clientId, appSecret,
                    config.getAppSecret()
            ).create(AdService.class);

            // Set once the service is built, so later calls are ignored, even with a different
            // secret, while a call that failed a check above leaves the next one to try again.
            started = true;
        }
    }

    /**
     * Process response: inject ads into the requested interstitials
     *
     * @param pRequestedPlacementIds requested placement ids from the ad request
     * @param pFillAdResponses       response: list of actual ads
     * @param pSessionTag            the session tag to pass further in listener callbacks
     */
    protected void processResponse(final List<String> pRequestedPlacementIds,
                                   final List<FillAdResponse> pFillAdResponses,
                                   final String pSessionTag) {
        // Every requested id needs a matching response with ad data, searched in response order.
        // Meeting a response without ad data, or finding no match for an id, fails the whole batch
        // and stops. Interstitials filled for earlier ids stay filled, but no success is sent. An
        // empty request list yields success with an empty list.
        AdRegistry registry = AdRegistry.getInstance();

        // Inject and check all expected placements
        List<InterstitialAd> filledInterstitials = new ArrayList<InterstitialAd>();
        InterstitialAd interstitial = null;

        for (String placementId : pRequestedPlacementIds) {
            boolean foundFillAdResponse = false;
            for (FillAdResponse fillAdResponse : pFillAdResponses) {
                // Check that the a valid fill ad response can be obtained
                if (fillAdResponse.hasAd()) {
                    // Check if the fill ad response matches the requested id
                    foundFillAdResponse = placementId != null
                            && placementId.equals(fillAdResponse.getPlacementId());
                    // A match ends the search even if the registry has no such interstitial. That
                    // id then counts as found but adds nothing to the success list.
                    if (foundFillAdResponse) {
                        // Retrieve the interstitial
                        interstitial = registry.findAdById(placementId);
                        if (interstitial != null) {
                            // Inject
                            boolean injectedCorrectly = false;
                            // An interstitial not in the filling state is not injected and gets
                            // the fill-failed error below.
                            if (interstitial.isFilling()) {
                                injectedCorrectly = fillAdResponse.injectInto(interstitial);
                            }

                            // Handle errors
                            if (injectedCorrectly) {
                                // Store if not an error
                                if (AdValidator.isValidAd(interstitial)) {
                                    filledInterstitials.add(interstitial);
                                } else {
                                    // An invalid ad gets an error and is left out of the list, but
                                    // the batch can still succeed.
                                    interstitial.reportError(
                                            new AdError(
                                                    "AD_ERROR_INVALID_FORMAT",
                                                    "The interstitial [" + interstitial
                                                            + "] has an" +
                                                            "InterstitialAd with a bad format."
                                            )
                                    );
                                }
                            } else {
                                interstitial.reportError(
                                        new AdError(
                                                "AD_ERROR_FILL_FAILED_AD_NOT_FILLING_AFTER_SERVER_RESPONSE",
                                                "The interstitial [" + interstitial
                                                        + "] has not mStatus == STATUS_FILLING" +
                                                        " or the server response injection " +
                                                        "failed."
                                        )
                                );
                            }
                        }
                        break;
                    }
                } else {
                    // The fill ad response holds no data
                    notifyFailure(pRequestedPlacementIds, pFillAdResponses);
                    // Do not loop anymore
                    return;
                }
            }
            // Example: requesting [A, B] with responses for A only fills A, finds nothing for B,
            // and sends failure instead of success.
            if (!foundFillAdResponse) {
                // We did not find a valid response for this interstitial
                notifyFailure(pRequestedPlacementIds, pFillAdResponses);
                return;
            }
        }

        // Handle success: callback with the filled interstitials
        notifySuccess(filledInterstitials, pSessionTag);
    }

    // LISTENERS

    @Override
    boolean addListener(final AdLoadListener listener) {
        boolean addedCorrectly = false;
        synchronized (listeners) {
            // Null and duplicate listeners are rejected, and both return false.
            if (listener != null && !listeners.contains(listener)) {
                addedCorrectly = listeners.add(listener);
            }
        }
        return addedCorrectly;
    }

    // API CALLS

    @Override
    boolean load(String placementId, boolean forceAd) {
        final List<String> singleList = Collections.singletonList(placementId);
        // With forceAd the placement id becomes the session tag. Otherwise null lets the tag from
        // setSessionTag apply.
        final String sessionTag = forceAd ? placementId : null;
        return requestAds(singleList, sessionTag);
    }

    @Override
    boolean load(List<String> placementIds) {
        return requestAds(placementIds, null);
    }

    @Override
    boolean load(List<String> placementIds, String sessionTag) {
        return requestAds(placementIds, sessionTag);
    }

    @Override
    void setSessionTag(String sessionTag) {
        // Used by the next processed response that carries no explicit tag. It is cleared after
        // that response or after a failed call.
        this.sessionTag = sessionTag;
    }

    /**
     * Prepare ads in registry
     */
    protected boolean prepareAds(List<String> placementIds) {
        boolean arePrepared = true;
        // Check that every registered ad can be filled
        AdRegistry registry = AdRegistry.getInstance();
        List<InterstitialAd> ads = registry.getAdsByPlacements(placementIds);
        for (InterstitialAd ad : ads) {
            // One ad that is neither filled nor initial refuses the whole batch before any ad is
            // changed. Null entries are skipped.
            if (ad != null && !ad.isFilled() && !ad.isInitial()) {
                arePrepared = false;
                break;
            }
        }

        // Flag as filling
        if (arePrepared) {
            for (InterstitialAd ad : ads) {
                if (ad != null) {
                    // Filled ads stay filled, and only the rest move to filling.
                    if (!ad.isFilled()) {
                        ad.markFilling();
                    }
                }
            }
        }

        return arePrepared;
    }

    /**
     * Perform ad request
     *
     * @param placementIds placement ids of the interstitials to fill
     * @param sessionTag   the session tag
     *
     * @return true if the call was performed, false otherwise
     */
    protected boolean requestAds(final List<String> placementIds, final String sessionTag) {
        // Check the service is initialized
        NullChecks.requireNonNull(service, "Initialize this manager first.");

        // Check placement ids are provided
        NullChecks.requireNonNull(placementIds);
        // Callbacks use this copy, so later changes to the caller's list do not affect them.
        final List<String> copy = new ArrayList<String>(placementIds);

        // Check that we are connected
        final Context context = EndConfig.getInstance().getContext();
        NullChecks.requireNonNull(context, "End manager initialization failed");

        boolean connected = NetworkChecker.isConnected(context);
        // Connectivity is checked before prepareAds, so no ad is marked filling when no request
        // goes out.
        if (!connected) {
            // Not connected: notify the ads couldn't be fetched and exit
            notifyFailure(copy, null);
            return false;
        }

        // Flag the ads as filling
        boolean filling = prepareAds(placementIds);
        // A refused batch returns false without notifying listeners.
        if (!filling) {
            return false;
        }

        // Fetch ads with the new service
        service.fillAds(placementIds).enqueue(new Callback<AdListResponse>() {
            @Override
            public void onResponse(Call<AdListResponse> call,
                                   Response<AdListResponse> response) {
                // A non-2xx status, a missing body or a missing ad list each report failure with
                // null responses.
                boolean success = false;
                if (response.isSuccessful()) {
                    final AdListResponse body = response.body();
                    if (body != null) {
                        List<FillAdResponse> responses = body.getAds();
                        // A tag passed to load wins over the stored one. The stored tag is cleared
                        // once a list has been processed.
                        if (responses != null) {
                            // Inject and check all expected placements
                            FillManagerImpl.this.processResponse(
                                    copy, responses, sessionTag != null ? sessionTag :
                                            FillManagerImpl.this.sessionTag);
                            success = true;

                            // Clear the session tag
                            FillManagerImpl.this.sessionTag = null;
                        }
                    }
                }

                if (!success) {
                    // Callback: mark failure
                    notifyFailure(copy, null);
                }
            }

            @Override
            public void onFailure(Call<AdListResponse> call, Throwable t) {
                // A transport failure also clears the stored session tag.
                notifyFailure(copy, null);
                FillManagerImpl.this.sessionTag = null;
            }
        });

        // Done
        return true;
    }
}
