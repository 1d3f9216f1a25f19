/*
 * Holds the process-wide SDK configuration behind a lazily created singleton: application and
 * context, credentials, base URL, tags, device and operator details, locale values and readiness.
 * It also declares the event, installation and readiness callback contracts and the calls that
 * register them. The installation manager and EndSender read context, keys, URL and tag set from
 * here in their constructors.
 */
package com.belberio.android.sdk.end;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Set;

import com.belberio.android.sdk.end.data.device.DeviceProfile;
import com.belberio.android.sdk.end.data.device.OperatorInfo;

public abstract class EndConfig {

    public interface EventListener {

        boolean onEventSent(int command, String installationId, String userId, long timestamp);

        boolean onEventQueued(int id, String installationId, String attribute, long timestamp);

    }

    public interface InstallationListener {

        boolean onInstallation(String installationId);

    }

    public interface ReadyCheck {

        boolean check();

    }

    private static EndConfig instance;

    /**
     * Creates EndConfigImpl on the first call, and later calls return that same object.
     */
    public static EndConfig getInstance() {
        if (instance == null) {
            instance = new EndConfigImpl();
        }
        return instance;
    }

    abstract void setStoredUserId(String id);

    abstract String getStoredUserId();

    abstract Set<EventType> getEventTypes();

    abstract boolean setEventTypes(Set<EventType> types);

    abstract boolean isInitialized();

    abstract void clearState();

    public abstract boolean logEvent(int id, String attribute);

    public abstract boolean addReadyCheck(ReadyCheck check);

    public abstract boolean addInstallationListener(InstallationListener listener);

    public abstract boolean addEventListener(EventListener listener);

    /**
     * Must be called before EndApiManager is first used. Its constructor requires context, app
     * key, base URL, tag set, app id, client id and app secret from here.
     */
    public abstract boolean initialize(
            Application application, boolean logEnabled, String appId, String clientId, String appKey, String appSecret, String appEuid, String storeId, Set<String> tagList, List<EndPayload> variadicData);

    public abstract OperatorInfo getOperatorInfo();

    public abstract DeviceProfile getDeviceProfile();

    /**
     * EndApiManagerImpl passes this value to listeners when it reports a status without a server
     * response.
     */
    public abstract boolean isReady();

    public abstract boolean isDebugMode();

    public abstract boolean isTrackingEnabled();

    /**
     * Read when the installation manager builds its Retrofit client.
     */
    public abstract boolean isLogEnabled();

    public abstract Application getApplication();

    public abstract Context getContext();

    public abstract String getCountry();

    public abstract String getLanguage();

    public abstract String getLocale();

    public abstract int getVersionCode();

    public abstract String getInstallationId();

    public abstract String getAppId();

    public abstract String getClientId();

    public abstract String getAppKey();

    public abstract String getBaseUrl();

    public abstract String getAppSecret();

    public abstract String getUserAgent();

    /**
     * EndSender.flushAsync calls isInitialized when this or getInstalledApps returns null before
     * it sends.
     */
    public abstract List<String> getPermissions();

    /**
     * Copied element by element into the installation manager when that manager is constructed.
     */
    public abstract Set<String> getTagSet();

    public abstract List<InstalledAppInfo> getInstalledApps();

    public abstract List<EndPayload> getExtras();

    public abstract void setTags(Set<String> tags);

    public abstract void reset();

}
