/*
 * Runs ad mediation. For a started placement it walks an ordered list of advertisers, hands each
 * one to the listeners on the main thread, and moves on after a timeout, an orientation mismatch
 * or an explicit skip. initialize reads credentials from EndConfig and opens storage. Depending on
 * the installation id and debug mode, it then sets up at once or waits for a ready check, an
 * installation callback or network changes. setupMediation builds the Retrofit service and fetches
 * the remote config, which is persisted and merged into advertisersByPlacement. advertiserIndex is
 * the shared cursor: -1 means idle, startPlacement sets it to 0, and reset, onReady and onFailed
 * return it to -1.
 */
package com.belberio.android.sdk.end.admediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.NullChecks;
import com.belberio.android.sdk.end.EndConfig.EventListener;
import com.belberio.android.sdk.end.EndConfig.ReadyCheck;
import com.belberio.android.sdk.end.EndConfig.InstallationListener;
import com.belberio.android.sdk.end.events.EventDispatcher;
import com.belberio.android.sdk.end.events.model.AdvertisementEvent;
import com.belberio.android.sdk.end.networkstatus.NetworkStatusListener;
import com.belberio.android.sdk.end.networkstatus.NetworkStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Hidden implementation of {@code MediationManager}
 */
class EndMediationManager extends MediationManager implements ReadyCheck, InstallationListener, EventListener, NetworkStatusListener {
    /**
     * This value caps each advertiser's timer, because the timer uses the smaller of this and the
     * advertiser's own timeout. Example: an advertiser timeout of 30000 ms arms a 20000 ms timer,
     * while 4001 ms stays 4001 ms.
     */
    private static final long DEFAULT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);

    /**
     * Every access to this list synchronizes on it. The notify methods call listeners only on the
     * main thread.
     */
    private final List<MediationListener> listeners = new ArrayList<>();
    private MediationService service;
    /**
     * started is set while initialize is in progress and cleared once setup or onInstallation
     * runs. initDone marks that the service has been built. initialize does nothing if either flag
     * is set.
     */
    private boolean started = false;
    private boolean initDone = false;
    private boolean debugMode = false;

    private String sdkVersion;
    private String appId;
    private String appKey;
    private AdMediationStorage storage;
    private String baseUrl;
    private AdRequest userInfo;
    private AdSlot positionInfo;
    private long maxTimeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    /**
     * Maps each placement name to its ordered advertisers. Entries come from fetched configs,
     * storage, a registered source or the built-in defaults. loadDefaultAdvertisers empties the
     * map before adding its one entry.
     */
    private final Map<String, List<Advertiser>> advertisersByPlacement = new HashMap<>();
    /**
     * Position in the current placement's advertiser list, or -1 when no mediation is running.
     */
    private int advertiserIndex = -1;
    /**
     * Bound to the main looper, so timeoutRunnable always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared on every initialize. selectAdvertiser consults it only while it is non-empty.
     */
    private final List<String> excludedNetworks = new ArrayList<>();
    /**
     * Holds at most one source per placement. registerAdvertisersSource keeps the first one
     * registered.
     */
    private final Map<String, AdvertisersSource> sources = new HashMap<>();
    /**
     * Fires when the current advertiser has not finished in time. It records a "timeout" event for
     * that advertiser, then moves to the next index and reloads the placement.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other pending post of this same runnable, so at most one timeout stays
            // queued.
            handler.removeCallbacks(timeoutRunnable);

            // The timer is ignored once mediation is idle or paused, or when no placement is set.
            if (advertiserIndex == -1 || currentPlacement == null || paused) {
                return;
            }

            trackStatus("timeout");

            ++advertiserIndex;
            loadPlacement(currentPlacement);
        }
    };
    private long lastDismissedAt = -1;
    private Advertiser currentAdvertiser;
    private String currentPlacement;
    /**
     * While true, requestAdvertiser and the timeout do nothing. resume clears it only when the
     * current advertiser has a positive timeout.
     */
    private boolean paused;
    /**
     * The notify and dispatch methods compare the calling thread with this one to decide whether
     * to re-post themselves to mainHandler.
     */
    private final Thread mainThread;
    private final Handler mainHandler;
    private final EndConfig endManager;
    private final NetworkStatusManager networkMonitor;
    private final Context appContext;

    EndMediationManager() {
        final Looper mainLooper = Looper.getMainLooper();
        mainThread = mainLooper.getThread();
        mainHandler = new Handler(mainLooper);

        endManager = EndConfig.getInstance();
        networkMonitor = NetworkStatusManager.getInstance();

        // Construction fails with IllegalStateException until EndConfig holds a context, so
        // getInstance must come after EndConfig is set up.
        final Context context = EndConfig.getInstance().getContext();
        if (context == null) {
            throw new IllegalStateException("Init EndManager first");
        }

        appContext = context.getApplicationContext();
    }

    /**
     * Build the Retrofit service.
     *
     * @param appContext Application context
     * @param deviceId   Device identifier
     */
    private void setupMediation(final Context appContext, final String deviceId) {
        // These fields are set by initialize, so reaching this point before initialize has run
        // throws here.
        NullChecks.requireNonNull(appContext, "Init the EndManager first.");
        NullChecks.requireNonNull(sdkVersion, "Init the EndManager first.");
        NullChecks.requireNonNull(appId, "Init the EndManager first.");
        NullChecks.requireNonNull(appKey, "Init the EndManager first.");
        NullChecks.requireNonNull(baseUrl, "Init the EndManager first.");

        final Retrofit retrofit = ApiFactory.createRetrofit(baseUrl, debugMode, appId, appKey, deviceId,
                endManager.getAppSecret());
        service = retrofit.create(MediationService.class);
        // These flags mark setup as finished, so initialize returns early and onNetworkChanged
        // won't build the service again.
        started = false;
        initDone = true;

        networkMonitor.initialize(appContext);
        // When offline, the fetch is put off. The manager registers for network changes, and
        // onResponse removes it again after a successful fetch.
        if (networkMonitor.isNetworkAvailable()) {
            fetchConfig();
        }
        else {
            networkMonitor.addListener(this);
        }
    }

    /**
     * Build and send event related to this instance.
     *
     * @param action         Event action
     * @param creativeId     Advertisement creative identifier
     * @param mediationError Mediation error
     * @param additionalInfo Additional information
     * @return {@code true} if the manager has enough information to send an event
     */
    private boolean sendEvent(final String action, final String creativeId, final String mediationError, final String additionalInfo) {
        // Returns false without sending when there is no current placement or advertiser, or when
        // the advertiser lacks a network name or placement id.
        if (currentPlacement == null || currentAdvertiser == null) {
            return false;
        }

        final String adNetwork = currentAdvertiser.getAdNetwork();

        if (adNetwork == null) {
            return false;
        }

        final String advId = currentAdvertiser.getAdvertiserPlacement();
        if (advId == null) {
            return false;
        }

        return sendAdEvent(adNetwork, currentPlacement, advId, creativeId, mediationError, additionalInfo, action);
    }

    /**
     * Get either {@code placement} is currently managed by this instance.
     *
     * @param placement Placement to check
     * @return {@code true} if placement is currently managed
     */
    private static boolean containsPlacement(final Map<String, List<Advertiser>> advertisers, final String placement) {
        // Compares by equals across the keys, so the result matches containsKey for a non-null
        // placement. A null placement throws NullPointerException here.
        boolean containsPlacement = false;

        for (final String key : advertisers.keySet()) {
            if (placement.equals(key)) {
                containsPlacement = true;
                break;
            }
        }

        return containsPlacement;
    }

    /**
     * Send an event related to this instance.
     *
     * @param action     Event action
     * @param creativeId Advertisement creative identifier
     * @return {@code true} if the manager has enough information to send an event
     */
    private boolean trackEvent(final String action, final String creativeId) {
        return sendEvent(action, creativeId, null, null);
    }

    /**
     * Send a status related to this instance.
     *
     * @param status Event status
     * @return {@code true} if the manager has enough information to send an event
     */
    private boolean trackStatus(final String status) {
        return sendEvent(status, null, null, null);
    }

    /**
     * Start mediation for a specific placement. If a remote list of advertisers exists, it will be used.
     * <p>If there is no remote list of advertisers, a registered source will be used (see
     * {@code registerAdvertisersSource(final String placement, final AdvertisersSource source)}).
     * <p>If no remote and local list of advertisers are available, a default list will be used.
     *
     * @param placement Placement name
     */
    private void loadPlacement(final String placement) {
        // storage is created in initialize. Loading a placement any earlier throws.
        NullChecks.requireNonNull(storage, "Init this manager first.");

        // Save current placement
        currentPlacement = placement;

        // Check if current placement is managed
        if (containsPlacement(advertisersByPlacement, placement)) {
            // A placement already in the map goes straight to selection at the current
            // advertiserIndex.
            requestAdvertiser(placement);
        }
        else {
            // Get list of placement
            final List<PlacementConfig> placementConfigs = storage.getPlacements();
            // Copies every stored configuration into the map. A stored entry replaces an in-memory
            // one with the same name, so configs saved by an earlier run become usable before any
            // fetch.
            for (final PlacementConfig placementConfig : placementConfigs) {
                advertisersByPlacement.put(placementConfig.getPlacement(), placementConfig.getAdvertisers());
            }

            if (containsPlacement(advertisersByPlacement, placement)) {
                requestAdvertiser(placement);
            }
            else {
                // The placement is neither fetched nor stored, so a registered source or the
                // built-in list decides.
                loadDefaultAdvertisers(placement);
            }
        }
    }

    /**
     * Fetch a new list of advertisers.
     *
     * @return {@code true} if service could fetch a new list of advertisers,
     * {@code false} otherwise
     */
    private boolean fetchConfig() {
        boolean isFetching = false;

        // Missing prerequisites are reported to listeners at once. notifyFailure also resets the
        // cursor.
        if (sdkVersion == null || service == null || storage == null) {
            notifyFailure();
        }
        else {
            isFetching = true;
            final Call<MediationResponse> call = service.getConfig(sdkVersion);

            // With no callback executor configured, Retrofit on Android delivers these callbacks
            // on the main thread.
            call.enqueue(new Callback<MediationResponse>() {
                @Override
                public void onFailure(final Call<MediationResponse> call, final Throwable t) {
                    notifyFailure();
                }

                @Override
                public void onResponse(final Call<MediationResponse> call, final Response<MediationResponse> response) {
                    // A non-2xx status, a null body or a null placements list all end in onFailed
                    // for every listener.
                    if (response.isSuccessful() && storage != null) {
                        final MediationResponse mediationResponse = response.body();
                        List<PlacementConfig> placementConfigs = null;

                        if (mediationResponse != null) {
                            placementConfigs = mediationResponse.getPlacements();
                        }

                        if (placementConfigs != null) {
                            // These values are kept and passed to every later onAdvertiserSelected
                            // call. They stay null until a fetch succeeds.
                            userInfo = mediationResponse.getUser();
                            positionInfo = mediationResponse.getPosition();
                            networkMonitor.removeListener(EndMediationManager.this);

                            // The save result is ignored. The in-memory map below is updated
                            // either way.
                            storage.savePlacements(placementConfigs);

                            // Entries are merged, so placements missing from this response keep
                            // their earlier advertisers.
                            for (final PlacementConfig placementConfig : placementConfigs) {
                                advertisersByPlacement.put(placementConfig.getPlacement(), placementConfig.getAdvertisers());
                            }
                        }
                        else {
                            notifyFailure();
                        }
                    }
                    else {
                        notifyFailure();
                    }
                }
            });
        }

        return isFetching;
    }

    /**
     * Notify all attached listeners that this manager is ready.
     */
    private void notifyReady() {
        // A call from any other thread re-posts itself, so listeners only ever run on the main
        // thread.
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyReady();
                }
            });
        }
        else {
            synchronized (listeners) {
                // The cursor is reset before the callbacks, so a listener can call startPlacement
                // from onReady and start a new run.
                reset();

                final int nbListeners = listeners.size();
                for (int i = 0; i < nbListeners; ++i) {
                    listeners.get(i).onReady();
                }
            }
        }
    }

    /**
     * Notify all attached listeners that fetching the advertisers configuration has failed.
     */
    private void notifyFailure() {
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailure();
                }
            });
        }
        else {
            synchronized (listeners) {
                // Same reset-then-notify order as notifyReady, here calling onFailed.
                reset();

                final int nbListeners = listeners.size();
                for (int i = 0; i < nbListeners; ++i) {
                    listeners.get(i).onFailed();
                }
            }
        }
    }

    /**
     * Verify that current placement is correct and select the current managed advertiser
     *
     * @param requestedPlacement Requested placement
     */
    private void requestAdvertiser(final String requestedPlacement) {
        // While paused, no advertiser is selected and no event is sent.
        if (paused) {
            return;
        }

        final Advertiser advertiser = selectAdvertiser(requestedPlacement);

        if (advertiser == null) {
            // A null selection, for example when the index has gone past the end of the list, ends
            // the run: notifyReady resets the cursor and calls onReady.
            notifyReady();
            return;
        }

        final Boolean isForPortrait = advertiser.getIsForPortrait();
        // The app's orientation comes from a boolean resource that ResourceIds exposes.
        final boolean isAppPortrait = appContext.getResources().getBoolean(ResourceIds.BoolResources.adMediationAppIsPortrait);

        // A null orientation matches either kind of app. Example: isForPortrait true in a
        // landscape app, where the resource is false, sends a "failed" event and skips ahead.
        if (isForPortrait != null && ((isForPortrait && !isAppPortrait) || (!isForPortrait && isAppPortrait))) {
            sendEvent("failed", null, "MEDIATION_ERROR_DEVICE_ORIENTATION_OR_TYPE_NOT_SUPPORTED", null);

            advanceAdvertiser();
        }
        else {
            trackEvent("requested", null);
            // isRetry is true for every advertiser after the first one in the list.
            dispatchAdvertiser(advertiser, advertiserIndex != 0);
        }
    }

    /**
     * Go to the next advertiser and schedule a timeout
     *
     * @param requestedPlacement Requested placement
     * @return The current advertiser. {@code null} if the current placement has no more advertiser
     */
    private Advertiser selectAdvertiser(final String requestedPlacement) {
        final List<Advertiser> advertisers = advertisersByPlacement.get(requestedPlacement);

        currentAdvertiser = null;
        // A missing list or an out-of-range index yields null with currentAdvertiser cleared.
        // Example: with three advertisers and advertiserIndex 3, the result is null.
        if (advertisers == null || advertiserIndex >= advertisers.size() || advertiserIndex < 0) {
            return currentAdvertiser;
        }

        currentPlacement = requestedPlacement;
        currentAdvertiser = advertisers.get(advertiserIndex);

        if (currentAdvertiser != null && !excludedNetworks.isEmpty()) {
            boolean isNetworkExcluded = false;

            for (final String excludedNetwork : excludedNetworks) {
                // OR-accumulates across the list, so the flag is true if any non-null entry equals
                // the advertiser's network.
                isNetworkExcluded = excludedNetwork != null && excludedNetwork.equals(currentAdvertiser.getAdNetwork()) || isNetworkExcluded;
            }

            // Only advertisers whose network is in the list are served
            if (!isNetworkExcluded) {
                // If more advertisers remain, the index moves forward and the placement reloads
                // recursively. On the last one, null is returned either way.
                if (advertiserIndex < (advertisers.size() - 1)) {
                    handler.removeCallbacks(timeoutRunnable);
                    ++advertiserIndex;

                    loadPlacement(currentPlacement);
                }

                return null;
            }
        }

        final long advertiserTimeout = currentAdvertiser.getTimeout();
        // Only positive timeouts arm the timer. Advertiser.getTimeout can return -1, and then the
        // advertiser waits for an explicit skip, dismiss or reset. Example: 4001 arms min(4001,
        // 20000) = 4001 ms.
        if (advertiserTimeout > 0) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, Math.min(advertiserTimeout, maxTimeoutMillis));
        }

        return currentAdvertiser;
    }

    /**
     * Notify all attached listeners a selected advertiser.
     *
     * @param advertiser Advertiser to provide to all listeners
     * @param isRetry    Is this advertiser a retry
     */
    private void dispatchAdvertiser(final Advertiser advertiser, final boolean isRetry) {
        // A null advertiser throws before any thread hop, so the failure shows up on the calling
        // thread.
        NullChecks.requireNonNull(advertiser);

        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchAdvertiser(advertiser, isRetry);
                }
            });
        }
        else {
            synchronized (listeners) {
                final int nbListeners = listeners.size();
                for (int i = 0; i < nbListeners; ++i) {
                    listeners.get(i).onAdvertiserSelected(userInfo, positionInfo, advertiser, isRetry);
                }
            }
        }
    }

    /**
     * Go to the next advertiser of the current placement.
     */
    private void advanceAdvertiser() {
        // With no mediation running there is no next advertiser.
        if (advertiserIndex == -1) {
            return;
        }

        ++advertiserIndex;

        // The timer for the previous advertiser must be cancelled, or it would later skip past the
        // new one.
        handler.removeCallbacks(timeoutRunnable);

        if (currentPlacement != null && !paused) {
            loadPlacement(currentPlacement);
        }
    }

    /**
     * Load a default list of advertisers.
     *
     * @param placement Requested placement
     */
    private void loadDefaultAdvertisers(final String placement) {
        // Clearing the map drops fetched placements too. A later miss in loadPlacement reloads
        // them from storage.
        advertisersByPlacement.clear();

        final List<Advertiser> advertisers = new ArrayList<>();

        // The source runs while the sources lock is held. A null list falls through to the
        // built-in defaults.
        synchronized (sources) {
            if (sources.containsKey(placement)) {
                final AdvertisersSource source = sources.get(placement);
                final List<Advertiser> placementAdvertisers = source.loadAdvertisers(placement);

                if (placementAdvertisers != null) {
                    advertisers.addAll(placementAdvertisers);
                    advertisersByPlacement.put(placement, advertisers);

                    requestAdvertiser(placement);
                    return;
                }
            }
        }

        // Built-in order of seven networks, each using the placement name as its advertiser
        // placement. The first has a 4001 ms timeout and the rest have 2001 ms, except that
        // getTimeout reports -1 for the second, so it gets no timer.
        advertisers.add(new Advertiser("mng", placement, 4001));
        advertisers.add(new Advertiser("oguri", placement, 2001));
        advertisers.add(new Advertiser("fan", placement, 2001));
        advertisers.add(new Advertiser("mopub", placement, 2001));
        advertisers.add(new Advertiser("admob", placement, 2001));
        advertisers.add(new Advertiser("tapjoy", placement, 2001));
        advertisers.add(new Advertiser("djit-ad-network", placement, 2001));

        advertisersByPlacement.put(placement, advertisers);
        requestAdvertiser(placement);
    }

    /**
     * Get whether {@code adNetwork} is the ad network of the current advertiser.
     *
     * @param adNetwork Ad network to check
     * @return {@code true} if it is the current ad network
     */
    private boolean isCurrentAdNetwork(final String adNetwork) {
        // A null argument never matches, so none of the mark methods act without a current
        // advertiser.
        return adNetwork != null && adNetwork.equals(currentAdNetwork());
    }

    @Override
    public boolean check() {
        // Ready-check hook registered by initialize. It fails fast without a context or
        // installation id, otherwise runs setup and reports true.
        final Context context = endManager.getContext();
        NullChecks.requireNonNull(context, "Init the EndManager first.");

        final String installationId = endManager.getInstallationId();
        NullChecks.requireNonNull(installationId, "Init the EndManager first.");

        setupMediation(context, installationId);
        return true;
    }

    @Override
    public boolean onEventSent(final int type, final String installationId, final String eventId, final long timestamp) {
        // Each sent event passes its installation id to onInstallation, which rebuilds the service
        // and fetches again when credentials are present.
        onInstallation(installationId);
        return true;
    }

    @Override
    public boolean addListener(final MediationListener listener) {
        synchronized (listeners) {
            // Short-circuits, so add runs only for a non-null listener that isn't already
            // registered.
            return listener != null && !listeners.contains(listener) && listeners.add(listener);
        }
    }

    @Override
    public boolean onInstallation(final String installationId) {
        boolean isAccepted = false;

        // Needs the installation id plus the three values from initialize. The service is rebuilt
        // with this id, and a fetch is started before the flags change.
        if (installationId != null && appId != null && appKey != null && baseUrl != null) {
            final Retrofit retrofit = ApiFactory.createRetrofit(baseUrl, debugMode, appId, appKey,
                    installationId, endManager.getAppSecret());
            service = retrofit.create(MediationService.class);
            fetchConfig();

            started = false;
            initDone = true;
            isAccepted = true;
        }
        else {
            started = false;
        }

        return isAccepted;
    }

    @Override
    public boolean registerAdvertisersSource(final String placement, final AdvertisersSource source) {
        boolean isRegistered = false;

        synchronized (sources) {
            // The first non-null source for a placement wins, and a later one is refused.
            if (source != null && !sources.containsKey(placement)) {
                sources.put(placement, source);
                isRegistered = true;
            }
        }

        return isRegistered;
    }

    public boolean markDisplayed(final String adNetwork, final String creativeId) {
        if (!isCurrentAdNetwork(adNetwork)) {
            return false;
        }

        trackEvent("displayed", creativeId);

        // Passing the network name matches the current advertiser again, so the cursor resets and
        // the run ends once an ad is displayed.
        resetForPlacement(adNetwork);
        return true;
    }

    public boolean sendAdEvent(final String adNetwork, final String placement, final String advId,
                               final String creativeId, final String mediationError, final String additionalInfo,
                               final String status) {
        // The event is stamped with the current wall-clock time in milliseconds. The method
        // returns true whatever the dispatcher does.
        final AdvertisementEvent event = new AdvertisementEvent(adNetwork, placement, advId, status,
                creativeId, mediationError, additionalInfo, null, System.currentTimeMillis());

        final EventDispatcher dispatcher = EventDispatcher.getInstance();
        dispatcher.trackEvent(event, false);
        return true;
    }

    @Override
    public boolean onEventQueued(final int type, final String installationId, final String eventId, final long timestamp) {
        // Queued events are not handled, which the false result reports.
        return false;
    }

    @Override
    public boolean removeListener(final MediationListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    @Override
    public boolean startPlacement(final String placement) {
        boolean startPlacement = false;

        // Starts only from idle, at the first advertiser. While a run is active, the call returns
        // false and the placement is ignored.
        if (advertiserIndex == -1) {
            advertiserIndex = 0;

            startPlacement = true;
            loadPlacement(placement);
        }

        return startPlacement;
    }

    public boolean markFilled(final String adNetwork, final String creativeId) {
        if (!isCurrentAdNetwork(adNetwork)) {
            return false;
        }

        trackEvent("filled", creativeId);
        return true;
    }

    @Override
    public void initialize() {
        // Later calls are ignored once initialize is in progress or setup is done.
        if (started || initDone) {
            return;
        }

        started = true;
        excludedNetworks.clear();

        final Context context = endManager.getContext();
        // This version string is sent with every config request.
        sdkVersion = "0.4";
        debugMode = endManager.isLogEnabled();

        appId = endManager.getAppId();
        appKey = endManager.getClientId();
        baseUrl = endManager.getBaseUrl();

        NullChecks.requireNonNull(context, "Init the EndManager first.");
        NullChecks.requireNonNull(sdkVersion, "Init the EndManager first.");
        NullChecks.requireNonNull(appId, "Init the EndManager first.");
        NullChecks.requireNonNull(appKey, "Init the EndManager first.");
        NullChecks.requireNonNull(baseUrl, "Init the EndManager first.");

        // A new storage is created on each run of initialize, and it loads the saved placements at
        // once.
        storage = AdMediationStorage.create(context);
        advertiserIndex = -1;
        // Any timer left from an earlier run is cancelled along with the cursor reset.
        handler.removeCallbacks(timeoutRunnable);

        final String installationId = endManager.getInstallationId();

        // With an installation id, debug mode sets up at once; otherwise setup waits for
        // EndConfig's ready check. Without an id, onInstallation() receives it later through the
        // installation listener.
        if (!TextUtils.isEmpty(installationId)) {
            if (endManager.isDebugMode()) {
                setupMediation(context, installationId);
            }
            else {
                endManager.addReadyCheck(this);
            }
        }
        else {
            endManager.addInstallationListener(this);
        }
    }

    @Override
    public boolean onAdDisplayed(final String adNetwork) {
        return markDisplayed(adNetwork, null);
    }

    @Override
    public boolean onNetworkChanged() {
        final String installationId = endManager.getInstallationId();

        // Fetches only while initialize has started but setup hasn't finished, with all
        // credentials and an installation id present. Otherwise it registers for EndConfig events,
        // so onEventSent can later supply the id.
        if (!(appId == null || baseUrl == null || appKey == null || !started || initDone) && !TextUtils.isEmpty(installationId)) {
            final Retrofit retrofit = ApiFactory.createRetrofit(baseUrl, debugMode, appId, appKey,
                    installationId, endManager.getAppSecret());
            service = retrofit.create(MediationService.class);
            started = true;
            initDone = false;
            fetchConfig();
        }
        else {
            endManager.addEventListener(this);
        }

        return true;
    }

    @Override
    public boolean onAdFilled(final String adNetwork) {
        return markFilled(adNetwork, null);
    }

    @Override
    public boolean skipToNextAdvertiser() {
        if (advertiserIndex == -1) {
            return false;
        }

        // The "failed" event goes out before the index moves, so it names the advertiser being
        // skipped.
        sendEvent("failed", null, "MEDIATION_ERROR_NO_MORE_AD_AVAILABLE", null);
        ++advertiserIndex;

        handler.removeCallbacks(timeoutRunnable);

        if (currentPlacement != null && !paused) {
            loadPlacement(currentPlacement);
        }

        return true;
    }

    @Override
    public boolean onAdDismissed(final String adNetwork) {
        return markDismissed(adNetwork, null);
    }

    @Override
    public boolean reset() {
        // currentAdvertiser and currentPlacement are left as they are. Only the cursor and the
        // timer are cleared.
        advertiserIndex = -1;
        handler.removeCallbacks(timeoutRunnable);
        return true;
    }

    @Override
    public boolean skipAdvertiserForPlacement(final String placement) {
        // The argument is compared with the current advertiser's network name, and the skip
        // happens only on a match.
        return isCurrentAdNetwork(placement) && skipToNextAdvertiser();
    }

    @Override
    public boolean resume() {
        boolean hasResumed = false;

        // Acts only when paused with a current advertiser. A timeout of zero or less leaves paused
        // set, so the reload below does not select anything.
        if (currentAdvertiser != null && paused) {
            final long advertiserTimeout = currentAdvertiser.getTimeout();
            hasResumed = advertiserTimeout > 0;

            if (hasResumed) {
                paused = false;
                handler.postDelayed(timeoutRunnable, Math.min(advertiserTimeout, maxTimeoutMillis));
            }

            if (currentPlacement != null && advertiserIndex != -1) {
                // Past the first advertiser, resume moves to the next one. Example: index 2
                // becomes 3. At index 0 the first advertiser is retried.
                if (advertiserIndex != 0) {
                    ++advertiserIndex;
                }

                loadPlacement(currentPlacement);
            }
        }

        return hasResumed;
    }

    public boolean markDismissed(final String adNetwork, final String creativeId) {
        if (!isCurrentAdNetwork(adNetwork)) {
            return false;
        }

        // Dismissal time is recorded only for the current network.
        lastDismissedAt = System.currentTimeMillis();
        trackEvent("dismissed", creativeId);
        return true;
    }

    /**
     * Like the other mark methods, the argument is checked against the current advertiser's
     * network name, not a placement.
     */
    public boolean resetForPlacement(final String placement) {
        if (!isCurrentAdNetwork(placement)) {
            return false;
        }

        reset();
        return true;
    }

    public String currentAdNetwork() {
        // Returns null when no advertiser is selected.
        return currentAdvertiser == null ? null : currentAdvertiser.getAdNetwork();
    }
}
