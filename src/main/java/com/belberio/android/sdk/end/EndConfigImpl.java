/*
 * Holds the SDK's configuration and passes on the registration results. initialize stores the
 * app's values and builds the device and operator readers. It fills the installed apps and
 * permissions lists through isInitialized, registers itself as an EndApiManager listener, then
 * starts the manager with the stored user id and extras. The manager's answers come back through
 * onStatusWithFlag and onStatus, which set the ready flag and call the installation listeners,
 * event listeners and ready checks; any of these that returns true is dropped. Before initialize
 * the getters return null or false, and the locale getters need initialize to have run because
 * they read the context.
 */
package com.belberio.android.sdk.end;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belberio.android.sdk.end.data.device.DeviceProfile;
import com.belberio.android.sdk.end.data.device.OperatorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's configuration. initialize stores the app's values and starts the installation
 * registration; the results are relayed to the installation listeners, ready checks and event
 * listeners that the other SDK parts add.
 */
class EndConfigImpl extends EndConfig implements EndApiManager.EndApiListener {

    /**
     * Used when the system property "sdk.server.url" is not set.
     */
    private static final String DEFAULT_BASE_URL = "https://api.example/";

    /**
     * Copy-on-write lists, so relay can remove an entry while looping over its snapshot, and adds
     * from other threads do not disturb a running relay.
     */
    private final List<InstallationListener> installationListeners = new CopyOnWriteArrayList<>();

    private final List<ReadyCheck> readyChecks = new CopyOnWriteArrayList<>();

    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();

    private Application application;

    private Context context;

    private boolean logEnabled;

    private String appId;

    private String clientId;

    private String appKey;

    private String appSecret;

    private String appEuid;

    private String storeId;

    private Set<String> tagSet;

    private List<EndPayload> extras;

    private DeviceProfile deviceProfile;

    private OperatorInfo operatorInfo;

    /**
     * Volatile so that a write in onStatusWithFlag or reset is seen by isReady on other threads.
     */
    private volatile boolean ready;

    private String storedUserId;

    private Set<EventType> eventTypes;

    /**
     * Built once by isInitialized and then kept; null means not yet built.
     */
    private List<InstalledAppInfo> installedApps;

    private List<String> permissions;

    /**
     * Calls each listener; those that return true are removed.
     */
    private <T> void relay(List<T> list, Relay<T> relay) {
        // The loop walks the snapshot taken when it starts, so removing the current item does not
        // skip the next one; the add methods refuse duplicates, so remove drops exactly this
        // entry.
        for (T item : list) {
            if (relay.call(item)) {
                list.remove(item);
            }
        }
    }

    private interface Relay<T> {
        boolean call(T item);
    }

    private void notifyInstallation(final String installationId) {
        relay(installationListeners, new Relay<InstallationListener>() {
            @Override
            public boolean call(InstallationListener listener) {
                return listener.onInstallation(installationId);
            }
        });
    }

    /**
     * Order matters: ready is set before any listener runs, so a listener calling isReady sees the
     * new value; installation listeners go first, then event listeners with one shared timestamp,
     * then ready checks. Always returns false.
     */
    @Override
    public boolean onStatusWithFlag(final int command, final String installationId, final String userId, boolean ready) {
        this.ready = ready;
        notifyInstallation(installationId);
        final long now = System.currentTimeMillis();
        relay(eventListeners, new Relay<EventListener>() {
            @Override
            public boolean call(EventListener listener) {
                return listener.onEventSent(command, installationId, userId, now);
            }
        });
        // A not-ready answer leaves the ready checks waiting for a later ready one.
        if (ready) {
            relay(readyChecks, new Relay<ReadyCheck>() {
                @Override
                public boolean call(ReadyCheck check) {
                    return check.check();
                }
            });
        }
        return false;
    }

    /**
     * Any command other than -1 is ignored; always returns false.
     */
    @Override
    public boolean onStatus(int command, String installationId, String userId) {
        // -1: the registration failed, told to the installation listeners as a null id.
        if (command == -1) {
            notifyInstallation(null);
        }
        return false;
    }

    @Override
    void setStoredUserId(String id) {
        storedUserId = id;
    }

    @Override
    String getStoredUserId() {
        return storedUserId;
    }

    @Override
    Set<EventType> getEventTypes() {
        return eventTypes;
    }

    @Override
    boolean setEventTypes(Set<EventType> types) {
        // Stores the set as given and always reports success.
        eventTypes = types;
        return true;
    }

    /**
     * Builds the installed apps and permissions lists when they are missing.
     */
    @Override
    synchronized boolean isInitialized() {
        // Before initialize there is no PackageManager to read, so nothing is built and the call
        // reports false.
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (installedApps == null) {
            // One formatter per scan, shared by every InstalledAppInfo; the Z pattern writes the
            // zone offset, such as +0000.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            List<InstalledAppInfo> apps = new ArrayList<>();
            for (PackageInfo info : packageManager.getInstalledPackages(0)) {
                // A package without ApplicationInfo counts as a user app.
                boolean system = info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                String installer;
                try {
                    // Throws IllegalArgumentException for a package that is not installed, for
                    // example one removed during the scan; that app is then kept with a null
                    // installer.
                    installer = packageManager.getInstallerPackageName(info.packageName);
                } catch (IllegalArgumentException e) {
                    installer = null;
                }
                apps.add(new InstalledAppInfo(system ? "system" : "user", info.packageName, format,
                        info.firstInstallTime, info.lastUpdateTime, installer));
            }
            // Assigned only after the loop, so a scan that throws leaves the field null and the
            // next call tries again.
            installedApps = apps;
        }
        if (permissions == null) {
            try {
                String[] requested = packageManager.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions;
                // requestedPermissions is null for an app that requests none; it becomes an empty
                // list so that null keeps meaning "not yet read".
                permissions = requested == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(requested));
            } catch (PackageManager.NameNotFoundException e) {
                // The app's own package was not found: permissions stay null, the call reports
                // false, and the next call tries again.
                return false;
            }
        }
        return true;
    }

    @Override
    void clearState() {
        storedUserId = null;
    }

    @Override
    public boolean logEvent(final int id, final String attribute) {
        final String installationId = getInstallationId();
        final long now = System.currentTimeMillis();
        relay(eventListeners, new Relay<EventListener>() {
            @Override
            public boolean call(EventListener listener) {
                return listener.onEventQueued(id, installationId, attribute, now);
            }
        });
        return true;
    }

    @Override
    public boolean addReadyCheck(ReadyCheck check) {
        // Short-circuits: a null or already-added check gives false without adding; otherwise it
        // returns add's result, which is true.
        return check != null && !readyChecks.contains(check) && readyChecks.add(check);
    }

    @Override
    public boolean addInstallationListener(InstallationListener listener) {
        return listener != null && !installationListeners.contains(listener) && installationListeners.add(listener);
    }

    @Override
    public boolean addEventListener(EventListener listener) {
        return listener != null && !eventListeners.contains(listener) && eventListeners.add(listener);
    }

    @Override
    public boolean initialize(Application application, boolean logEnabled, String appId, String clientId, String appKey, String appSecret, String appEuid, String storeId, Set<String> tagList, List<EndPayload> variadicData) {
        this.application = application;
        this.context = application.getApplicationContext();
        this.logEnabled = logEnabled;
        this.appId = appId;
        this.clientId = clientId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appEuid = appEuid;
        this.storeId = storeId;
        // A copy, so later changes to the caller's set do not reach tagSet; null becomes an empty
        // set.
        this.tagSet = tagList == null ? new HashSet<String>() : new HashSet<>(tagList);
        this.extras = variadicData;
        this.deviceProfile = new DeviceProfile(context);
        this.operatorInfo = new OperatorInfo(context);
        // The result is ignored: initialize goes on even if the lists could not be built, and
        // later calls to isInitialized try again.
        isInitialized();

        EndApiManager manager = EndApiManager.getInstance();
        // Registered before manager.initialize, so this object is already listening when the
        // manager starts work that reports back.
        manager.addListener(this);
        // storedUserId is null here unless setStoredUserId ran before initialize.
        manager.initialize(storedUserId, variadicData);
        return true;
    }

    @Override
    public OperatorInfo getOperatorInfo() {
        return operatorInfo;
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * A debuggable app.
     */
    @Override
    public boolean isDebugMode() {
        // False before initialize, when there is no context.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public boolean isTrackingEnabled() {
        return logEnabled;
    }

    @Override
    public boolean isLogEnabled() {
        return logEnabled;
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @SuppressWarnings("deprecation")
    private Locale getAppLocale() {
        // Reads context, so it needs initialize to have run; this is the primary locale of the
        // app's resources.
        return context.getResources().getConfiguration().locale;
    }

    @Override
    public String getCountry() {
        return getAppLocale().getCountry();
    }

    @Override
    public String getLanguage() {
        return getAppLocale().getLanguage();
    }

    @Override
    public String getLocale() {
        return getAppLocale().toString();
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the app's own package cannot be found.
            return 0;
        }
    }

    /**
     * The installation id, null until the installation is registered.
     */
    @Override
    public String getInstallationId() {
        // Before initialize it returns null without touching EndApiManager.
        return context == null ? null : EndApiManager.getInstance().getInstallationId();
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    /**
     * The base URL of the installation and mediation APIs.
     */
    @Override
    public String getBaseUrl() {
        // The property is read on each call, so a value set later applies to clients built after
        // it.
        return SdkServerUrl.resolve(DEFAULT_BASE_URL);
    }

    @Override
    public String getAppSecret() {
        return appSecret;
    }

    @Override
    public String getUserAgent() {
        // The platform's default HTTP agent string; null when the property is unset.
        return System.getProperty("http.agent");
    }

    /**
     * The app's requested permissions.
     */
    @Override
    public List<String> getPermissions() {
        return permissions;
    }

    @Override
    public Set<String> getTagSet() {
        return tagSet;
    }

    /**
     * The installed apps.
     */
    @Override
    public List<InstalledAppInfo> getInstalledApps() {
        return installedApps;
    }

    @Override
    public List<EndPayload> getExtras() {
        return extras;
    }

    @Override
    public void setTags(Set<String> tags) {
        tagSet = new HashSet<>(tags);
        // The manager gets the caller's set, not the copy kept in tagSet.
        EndApiManager.getInstance().setTags(tags);
    }

    /**
     * The server refused events: not ready until it says so again.
     */
    @Override
    public void reset() {
        // Only clears the flag; listeners and the stored user id stay, and the next ready answer
        // in onStatusWithFlag sets it again.
        ready = false;
    }
}
