/*
 * Registers the device installation with the server, or updates an existing one, and reports each
 * outcome to listeners as an integer status command. initialize stores the user id and calls
 * startLoading. startLoading either reports an existing login, starts a worker thread that
 * registers (no stored id) or updates (stored id) with blocking calls, or waits for a network
 * change when offline. Success stores the installation id and the chunk hashes from
 * InstallDifferentialManager and sets loggedIn, and any failure clears it. Tag changes and runSync
 * commands go to EndSender, which reads the id and tags back from this manager, and listener
 * callbacks are always delivered on the main thread.
 */
package com.belberio.android.sdk.end;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import com.belberio.android.sdk.end.networkstatus.NetworkChecker;
import com.belberio.android.sdk.end.networkstatus.NetworkStatusListener;
import com.belberio.android.sdk.end.networkstatus.NetworkStatusManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class EndApiManagerImpl extends EndApiManager implements NetworkStatusListener {

    private final InstallDifferentialManager differentialManager;

    private final com.google.gson.Gson gson;

    /**
     * Registered status listeners, guarded by synchronizing on the list itself in both addListener
     * and notifyListeners.
     */
    private final List<EndApiListener> listeners;

    /**
     * This manager's own copy of the tags, filled from the config at construction and replaced by
     * setTags; EndSender reads it through getTags when it adds channels.
     */
    private final Set<String> tags = new HashSet<>();

    private final EndSender endSender;

    private final EndApi api;

    private final String appKey;

    private final String baseUrl;

    private final Context context;

    /**
     * True after a successful register or update, false after any offline check or failed request;
     * startLoading uses it to skip the network entirely.
     */
    private final AtomicBoolean loggedIn = new AtomicBoolean(false);

    private final Handler mainHandler;

    /**
     * Compared with the current thread so notifyListeners can deliver directly when already on the
     * main thread instead of posting.
     */
    private final Thread mainThread;

    /**
     * Set when startLoading found no network, and consumed by the next onNetworkChanged.
     */
    private boolean pendingStart;

    /**
     * Checked by onNetworkChanged only when pendingStart is clear; when set, the next network
     * change runs resumeSending.
     */
    private boolean pendingSync;

    /**
     * Set by initialize and passed to every listener callback; it is null until initialize runs.
     */
    private String userId;

    EndApiManagerImpl() {
        Looper mainLooper;
        this.listeners = new ArrayList<>();
        this.gson = new com.google.gson.Gson();

        // The main looper is fetched once and shared by the thread check and the handler used to
        // post callbacks.
        this.mainThread = (mainLooper = Looper.getMainLooper()).getThread();
        this.mainHandler = new Handler(mainLooper);

        // Get instances.
        this.differentialManager = InstallDifferentialManager.getInstance();
        final EndConfig config = EndConfig.getInstance();

        // Get app-wide context.
        final Context context = config.getContext();
        // Every config value below is checked with NullChecks before use, so this constructor
        // depends on a completed EndConfig setup.
        NullChecks.requireNonNull(context, "Init the EndManager first.");
        this.context = context.getApplicationContext();

        // Set app key.
        final String appKey = config.getAppKey();
        NullChecks.requireNonNull(appKey, "Init the EndManager first.");
        this.appKey = appKey;

        // Set base URL.
        final String baseUrl = config.getBaseUrl();
        NullChecks.requireNonNull(baseUrl, "Init the EndManager first.");
        this.baseUrl = baseUrl;

        // Copy tags.
        final Set<String> tags = config.getTagSet();
        NullChecks.requireNonNull(tags, "Init the EndManager first.");
        // Elements are copied into this set, so later changes to the config's set object do not
        // reach this manager.
        this.tags.clear();
        this.tags.addAll(tags);

        // App id, client id and app secret are only handed to RetrofitFactory and are not kept as
        // fields.
        final String appId = config.getAppId();
        NullChecks.requireNonNull(appId, "Init the EndManager first.");

        final String clientId = config.getClientId();
        NullChecks.requireNonNull(clientId, "Init the EndManager first.");

        final String appSecret = config.getAppSecret();
        NullChecks.requireNonNull(appSecret, "Init the EndManager first.");

        // Create the api and sender.
        final EndApi api = this.api = RetrofitFactory.build(
                this.baseUrl,
                config.isLogEnabled(),
                appId,
                clientId,
                appSecret
        ).create(EndApi.class);
        // Passes this manager, so the sender reads the stored installation id and the
        // current tags.
        this.endSender = new EndSender(this, api, this.appKey);
    }

    /**
     * When called off the main thread, it posts itself with the same arguments to the main
     * handler, so the list walk and every callback happen on the main thread; userId is read at
     * delivery time, not at posting time.
     */
    private void notifyListeners(
            final int command, final String installationId, final boolean ready) {
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(command, installationId, ready);
                }
            });
        } else {
            // Removing through the ListIterator lets listeners be dropped during the walk without
            // a ConcurrentModificationException.
            synchronized (listeners) {
                final ListIterator<EndApiListener> iterator;
                iterator = listeners.listIterator();
                // Commands 1 (registered) and 2 (updated) with a non-null installation id get the
                // flagged callback carrying readiness. Everything else, including -1, -2 and -100,
                // gets onStatus. A listener that returns true is removed.
                if ((command == 1 ||
                        command == 2) && installationId != null) {

                    EndApiListener listener;
                    while (iterator.hasNext()) {
                        listener = iterator.next();
                        if (listener.onStatusWithFlag(command, installationId, userId, ready)) {
                            iterator.remove();
                        }
                    }

                } else {
                    EndApiListener listener;
                    while (iterator.hasNext()) {
                        listener = iterator.next();
                        if (listener.onStatus(command, installationId, userId)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Callers treat a false result as nothing new to send.
     */
    private boolean updateBuilder(EventData.EventBuilder builder) {
        return differentialManager.updateDifferential(builder, context);
    }

    /**
     * Asynchronous update for a stored id. It returns false only when offline. True means either
     * no differential was found, reported at once as command 2 with the config's readiness, or a
     * request was queued whose result arrives later in the callback.
     */
    private boolean updateInstallation(final String installationId) {
        if (!NetworkChecker.isConnected(context)) {
            loggedIn.set(false);
            notifyListeners(-2,
                    installationId,
                    false);
            return false;
        }

        final EventData.EventBuilder builder = new EventData.EventBuilder();
        if (!updateBuilder(builder)) {
            loggedIn.set(true);
            notifyListeners(2,
                    installationId,
                    EndConfig.getInstance().isReady());
            return true;
        }

        // Hashes are read now but saved only after a successful response, so a failed update does
        // not record them.
        final EventData endEvent = builder.build();
        final Map<String, String> chunkHashes = builder.getChunkHashes();

        api.updateInstallation(appKey, installationId, new EndRequest(endEvent, gson)).enqueue(new Callback<EndResponse>() {
            @Override
            public void onFailure(Call<EndResponse> call, Throwable t) {
                loggedIn.set(false);
                notifyListeners(-2,
                        installationId,
                        false);
            }

            @Override
            public void onResponse(Call<EndResponse> call, Response<EndResponse> response) {
                // A non-2xx response and a missing body are both reported as failure -2 with
                // readiness false.
                if (response == null || !response.isSuccessful()) {
                    loggedIn.set(false);
                    notifyListeners(-2,
                            installationId, false);
                    return;
                }

                EndResponse endResponse = response.body();
                if (endResponse == null) {
                    loggedIn.set(false);
                    notifyListeners(-2,
                            installationId,
                            false);
                    return;
                }

                // Readiness here comes from the server response rather than from EndConfig.
                loggedIn.set(true);
                differentialManager.saveChunkHashes(chunkHashes);
                notifyListeners(2,
                        installationId,
                        endResponse.isReady());
            }
        });

        return true;
    }

    /**
     * Blocking variant for worker threads. Unlike updateInstallation, it still contacts the server
     * with an empty event when there is no differential.
     */
    private boolean updateInstallationSync(String installationId) {
        if (!NetworkChecker.isConnected(context)) {
            loggedIn.set(false);
            notifyListeners(-2,
                    installationId, false);
            return false;
        }

        final EventData endEvent;
        final EventData.EventBuilder builder = new EventData.EventBuilder();
        if (!updateBuilder(builder)) {

            endEvent = new EventData.EventBuilder().build();

        } else {
            endEvent = builder.build();

        }

        // Hashes are taken from the first builder in both branches.
        final Map<String, String> chunkHashes = builder.getChunkHashes();

        final Call<EndResponse> responseCall = api.updateInstallation(appKey, installationId, new EndRequest(endEvent, gson));

        try {

            // execute blocks until the response arrives; fetchInBackground calls this method from
            // its own thread.
            Response<EndResponse> response = responseCall.execute();
            if (response == null || !response.isSuccessful()) {
                loggedIn.set(false);
                notifyListeners(-2,
                        installationId, false);
                return false;
            }

            EndResponse endResponse;
            if ((endResponse = response.body()) == null) {
                loggedIn.set(false);
                notifyListeners(-2,
                        installationId, false);
                return false;
            }

            loggedIn.set(true);
            differentialManager.saveChunkHashes(chunkHashes);
            notifyListeners(2,
                    installationId, endResponse.isReady());
            return true;

        } catch (IOException io) {

            // Network errors from execute are reported like any other failed update.
            loggedIn.set(false);
            notifyListeners(-2, installationId, false);
            return false;

        }
    }

    /**
     * Stored under the fixed preference key that getInstallationId reads back; runSync and
     * EndSender send nothing while it is absent.
     */
    private void saveInstallationId(String installation) {
        PreferenceStore
                .getInstance(context)
                .putString("EndApiManagerImpl.SHARED_PREFERENCES_INSTALLATION_ID_KEY", installation);
    }

    /**
     * If loggedIn is already set, it reports -100 with a null id and the config's readiness and
     * makes no request. Otherwise, an online start runs on a worker thread.
     */
    private void startLoading() {
        if (loggedIn.get()) {
            notifyListeners(-100,
                    null,
                    EndConfig
                            .getInstance()
                            .isReady());
            return;
        }

        if (NetworkChecker.isConnected(context)) {
            fetchInBackground();
        } else {
            // Offline: deferred until onNetworkChanged, which runs fetchInBackground.
            pendingStart = true;
            registerNetworkListener();
        }
    }

    /**
     * Initializes NetworkStatusManager with the application context and adds this manager as a
     * listener, which is how onNetworkChanged gets called.
     */
    private void registerNetworkListener() {
        NetworkStatusManager manager = NetworkStatusManager.getInstance();
        manager.initialize(context);
        manager.addListener(this);
    }

    /**
     * Chooses register or update by whether an installation id is stored, using the asynchronous
     * variants.
     */
    private void resumeSending() {
        String installationId;

        if ((installationId = getInstallationId()) == null) {
            registerInstallation();
        } else {
            updateInstallation(installationId);
        }
    }

    /**
     * Makes the same choice as resumeSending but with the blocking variants, on a new thread for
     * each call.
     */
    private void fetchInBackground() {
        new Thread() {
            @Override
            public void run() {
                String installationId = getInstallationId();
                if (installationId == null) {
                    registerInstallationSync();
                } else {
                    updateInstallationSync(installationId);
                }
            }
        }.start();
    }

    /**
     * Asynchronous registration. The updateBuilder result is ignored, so a create request is sent
     * even with an empty event.
     */
    private boolean registerInstallation() {
        if (!NetworkChecker.isConnected(context)) {
            loggedIn.set(false);
            notifyListeners(-1, null, false);
            return false;
        }

        final EventData.EventBuilder builder = new EventData.EventBuilder();
        updateBuilder(builder);
        final EventData endEvent = builder.build();

        final Map<String, String> chunkHashes = builder.getChunkHashes();
        api.createInstallation(appKey, new EndRequest(endEvent, gson)).enqueue(new Callback<EndResponse>() {
            @Override
            public void onFailure(Call<EndResponse> call, Throwable t) {
                loggedIn.set(false);
                notifyListeners(-1, null, false);
            }

            @Override
            public void onResponse(Call<EndResponse> call, Response<EndResponse> response) {
                if (response == null || !response.isSuccessful()) {
                    loggedIn.set(false);
                    notifyListeners(-1, null, false);
                    return;
                }

                EndResponse endResponse = response.body();
                if (endResponse == null) {
                    loggedIn.set(false);
                    notifyListeners(-1, null, false);
                    return;
                }

                // A response without an installation id counts as a failure, since there is
                // nothing to store for later updates.
                String installationId = endResponse.getInstallationId();
                if (installationId == null) {
                    loggedIn.set(false);
                    notifyListeners(-1, null, false);
                    return;
                }

                // The id is saved before endSender.flush because EndSender reads it back through
                // getInstallationId and sends nothing without it; loggedIn is set only after the
                // flush.
                saveInstallationId(installationId);
                differentialManager.saveChunkHashes(chunkHashes);
                endSender.flush();
                loggedIn.set(true);
                notifyListeners(1, installationId, endResponse.isReady());
            }
        });
        return true;
    }

    /**
     * Blocking counterpart of registerInstallation, with the same save, flush and notify order; it
     * returns true only when an id was received and stored.
     */
    private boolean registerInstallationSync() {
        if (!NetworkChecker.isConnected(context)) {
            loggedIn.set(false);
            notifyListeners(-1, null, false);
            return false;
        }

        final EventData.EventBuilder builder = new EventData.EventBuilder();
        updateBuilder(builder);
        final EventData endEvent = builder.build();

        final Map<String, String> chunkHashes = builder.getChunkHashes();

        final Call<EndResponse> responseCall = api.createInstallation(appKey, new EndRequest(endEvent, gson));

        try {

            Response<EndResponse> response = responseCall.execute();
            if (!response.isSuccessful()) {
                loggedIn.set(false);
                notifyListeners(-1, null, false);
                return false;
            }

            EndResponse endResponse;
            if ((endResponse = response.body()) == null) {
                loggedIn.set(false);
                notifyListeners(-1, null, false);
                return false;
            }

            String installationId;

            if ((installationId = endResponse.getInstallationId()) == null) {
                loggedIn.set(false);
                notifyListeners(-1, null, false);
                return false;
            }

            saveInstallationId(installationId);
            differentialManager.saveChunkHashes(chunkHashes);
            endSender.flush();
            loggedIn.set(true);
            notifyListeners(1, installationId, endResponse.isReady());
            return true;

        } catch (IOException io) {

            loggedIn.set(false);
            notifyListeners(-1, null, false);
            return false;
        }
    }

    @Override
    void initialize(String userId, List<EndPayload> variadicData) {
        // userId is stored first so callbacks triggered by startLoading carry it; the scheduler
        // wakeups are requested whatever the start outcome.
        this.userId = userId;
        startLoading();
        UpdateScheduler.getInstance().scheduleWakeups();
    }

    @Override
    void setTags(Set<String> tags) {
        // Replaces the whole set, then schedules a channels sync with runSync(2) while still
        // holding the tags lock; with no stored id, the tags are kept but nothing is scheduled.
        NullChecks.requireNonNull(tags);
        synchronized (this.tags) {
            this.tags.clear();
            this.tags.addAll(tags);
            runSync(2);
        }
    }

    @Override
    boolean runSync(int command) {
        // Returns false when the stored id is null or empty. Otherwise command 3 schedules pending
        // ids, 2 channels, 4 base info, and any other value, for example 1 or 0, sends the full
        // differential on a new thread and returns true.
        if (TextUtils.isEmpty(getInstallationId())) {
            return false;
        }

        switch (command) {
            case 3:
                return endSender.schedulePendingIds();

            case 2:
                return endSender.scheduleChannels();

            case 4:
                return endSender.scheduleBaseInfo();

            default:
                return endSender.flushAsync();
        }
    }

    @Override
    boolean addListener(EndApiListener listener) {
        // Returns false for null or an already registered listener; otherwise it appends the
        // listener and returns true from List.add.
        synchronized (listeners) {
            return listener != null && !listeners.contains(listener) && listeners.add(listener);
        }
    }

    @Override
    Set<String> getTags() {
        // Returns the set itself, not a copy; EndSender reads it when it adds channels.
        synchronized (tags) {
            return tags;
        }
    }

    @Override
    String getInstallationId() {
        // Null until a registration stores an id; it is read from preferences on every call rather
        // than cached.
        return PreferenceStore
                .getInstance(context)
                .getString("EndApiManagerImpl.SHARED_PREFERENCES_INSTALLATION_ID_KEY");
    }

    @Override
    public boolean onNetworkChanged() {
        // Handles at most one deferred action per call, with pendingStart first. Each flag is
        // cleared before its work starts, so a later change does not repeat it, and true means an
        // action was started.
        if (pendingStart) {
            pendingStart = false;
            fetchInBackground();
            return true;
        } else if (pendingSync) {
            pendingSync = false;
            resumeSending();
            return true;
        }

        return false;
    }
}
