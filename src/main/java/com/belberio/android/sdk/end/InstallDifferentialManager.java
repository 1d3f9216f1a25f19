/*
 * Builds an install event in sections and sends a section in full only when its SHA-1 hash differs
 * from the one stored after an earlier update. updateDifferential reads the stored section-to-hash
 * map from PreferenceStore. It then runs one put method per section against the same EventBuilder.
 * Each put method writes either the stored hash alone or the full fields with a fresh hash, and
 * reports whether they differed. Stored hashes change only through saveChunkHashes, which needs
 * the application context recorded by updateDifferential. putBaseInfo and putChannelsFrom repeat a
 * single section's comparison on their own.
 */
package com.belberio.android.sdk.end;

import android.content.Context;
import android.text.TextUtils;

import com.belberio.android.sdk.end.data.device.DeviceProfile;
import com.belberio.android.sdk.end.data.device.OperatorInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class InstallDifferentialManager implements EndConfig.EventListener {
    private final Gson gson = new Gson();
    /**
     * gson and mapType handle every read and write of the stored hashes, which live in one
     * preference string as a JSON object mapping a section key such as Key.DEVICE to its hash.
     */
    private final Type mapType = new TypeToken<Map<String, String>>(){}.getType();

    /**
     * Taken from EndConfig once at construction; it supplies the inputs of nearly every section
     * and has its event types replaced during updateDifferential and putBaseInfo.
     */
    private final EndConfig config;
    /**
     * Holds the caller's application context rather than the context itself, and stays null until
     * the first updateDifferential call.
     */
    private Context context;

    /**
     * Created lazily on the first getInstance call; the constructor checks that EndConfig already
     * holds a context at that point.
     */
    private static InstallDifferentialManager instance;
    static InstallDifferentialManager getInstance(){
        if(instance == null){
            instance = new InstallDifferentialManager();
        }
        return instance;
    }

    private InstallDifferentialManager() {
        config = EndConfig.getInstance();
        NullChecks.requireNonNull(config.getContext());
    }

    /**
     * Returns null when both sets are null. Otherwise returns a new set: {A} with null gives {A};
     * {A} with {A} gives {A}; {A} with {B} gives {A, B}.
     */
    private static Set<EventType> mergeSets(final Set<EventType> eventTypes1, final Set<EventType> eventTypes2) {
        // Stays null when both inputs are null; hashFingerprint then puts the text "null" in its
        // event-type slot.
        Set<EventType> combinedEventTypes = null;
        if ((eventTypes1 != null) || (eventTypes2 != null)) {
            if(eventTypes1 == null) {
                combinedEventTypes = new HashSet<EventType>(eventTypes2);

            } else if(eventTypes2 == null) {
                combinedEventTypes = new HashSet<EventType>(eventTypes1);

            } else {
                if(eventTypes2.containsAll(eventTypes1) && eventTypes1.containsAll(eventTypes2)) {
                    combinedEventTypes = new HashSet<EventType>(eventTypes1);

                } else {
                    combinedEventTypes = new HashSet<EventType>(eventTypes1);
                    combinedEventTypes.addAll(eventTypes2);
                }
            }
        }
        return combinedEventTypes;
    }

    /**
     * Both listener callbacks do nothing but return true; the manager registers itself as the
     * listener in updateDifferential.
     */
    @Override
    public boolean onEventSent(int command, String installationId, String userId, long timestamp) {
        return true;
    }

    @Override
    public boolean onEventQueued(int id, String installationId, String attribute, long timestamp) {
        return true;
    }

    /**
     * Does nothing until updateDifferential has stored a context. The key must match the one the
     * readers below parse. The hashes are merged into the stored ones, so an update of some
     * sections keeps the others' hashes.
     */
    void saveChunkHashes(Map<String, String> chunkHashes){
        if(context != null) {
            PreferenceStore persist = PreferenceStore.getInstance(context);
            Map<String, String> hashes = gson.fromJson(persist.getString("InstallDifferentialManager.SHARED_PREFERENCES_CHUNKS_HASHES"), mapType);
            // Gson yields null for a missing stored value, and then the new map is written as it
            // is; otherwise stored {Key.DEVICE=a, Key.MISC=b} merged with {Key.MISC=c} becomes
            // {Key.DEVICE=a, Key.MISC=c}.
            if (hashes != null) hashes.putAll(chunkHashes);
            persist.putString("InstallDifferentialManager.SHARED_PREFERENCES_CHUNKS_HASHES", gson.toJson(hashes != null ? hashes : chunkHashes));
        }
    }

    /**
     * Unlike the other sections, the mandatory fields and their hash are always set on the
     * builder; the result only reports whether the hash differs, and a missing stored or new hash
     * counts as a difference. The advertising id here comes from AdIdProvider, not from the Play
     * services lookup used for the ad tracking section.
     */
    private boolean putMandatory(EventData.EventBuilder eventBuilder, String hashMandatory, DeviceProfile deviceProfile){
        String locale = config.getLocale();
        String language = config.getLanguage();
        String country = config.getCountry();
        String versionCode = String.valueOf(config.getVersionCode());
        String appKey = EndConfig.getInstance().getAppKey();

        // The device locale comes from Locale.getDefault, separate from the app locale values in
        // config, so a change in either one alters the hash.
        String deviceLanguage = Locale.getDefault().getLanguage();
        String deviceCountry = Locale.getDefault().getCountry();
        String vcv = String.valueOf(deviceProfile.getVcv());

        String advertisingId = AdIdProvider.getAdvertisingId();

        // The hash input follows the same field order as the setters below; reordering the
        // arguments changes every hash, so each stored mandatory hash would differ once.
        String hash = InstallHashes.hashMandatory(locale, language, country, versionCode, "android", appKey, deviceLanguage, deviceCountry, vcv, advertisingId);
        eventBuilder.setLocale(locale)
                .setLanguage(language)
                .setCountry(country)
                .setVersionCode(versionCode)
                .setPlatform("android")
                .setAppKey(appKey)
                .setDeviceLanguage(deviceLanguage)
                .setDeviceCountry(deviceCountry)
                .setVcv(vcv)
                .setAdvertisingId(advertisingId);
        eventBuilder.setMandatoryHash(hash);

        return (hashMandatory == null) || (hash == null) || (!TextUtils.equals(hashMandatory, hash));
    }

    /**
     * Full device fields are sent only when the profile hash differs. The ANDROID_ID fills the
     * advertising id fields as MD5 digests of its lower-case and upper-case forms. Locale.US keeps
     * that case mapping independent of the device locale.
     */
    private boolean putDeviceProfile(EventData.EventBuilder eventBuilder, String hashDeviceProfile, DeviceProfile deviceProfile){
        List<String> audioFeatures = InstallHashes.getAudioFeatures(deviceProfile);
        String androidId = deviceProfile.getAndroidId();
        String lowerCaseAdvertisingId = null;
        String upperCaseAdvertisingId = null;
        // An empty or null ANDROID_ID leaves both digests null, and they enter the profile hash as
        // the text "null".
        if(!TextUtils.isEmpty(androidId)) {
            lowerCaseAdvertisingId = HashUtils.md5(androidId.toLowerCase(Locale.US));
            upperCaseAdvertisingId = HashUtils.md5(androidId.toUpperCase(Locale.US));
        }

        String hash = InstallHashes.hashDeviceProfile(deviceProfile, audioFeatures, lowerCaseAdvertisingId, upperCaseAdvertisingId);
        boolean changed = true;
        // A match sends only the stored hash; if either hash is null the check fails and the full
        // profile is sent.
        if ((hashDeviceProfile != null) && (hash != null) && (TextUtils.equals(hashDeviceProfile, hash))) {
            eventBuilder.setDeviceProfileHash(hashDeviceProfile);
            changed = false;
        } else {
            eventBuilder.setManufacturer(deviceProfile.getManufacturer())
                    .setModel(deviceProfile.getModel())
                    .setOsVersion(deviceProfile.getOsVersion())
                    .setBrand(deviceProfile.getBrand())
                    .setProduct(deviceProfile.getProduct())
                    .setDevice(deviceProfile.getDevice())
                    .setHashedAdvertisingIds(lowerCaseAdvertisingId, upperCaseAdvertisingId)
                    .setScreenWidth(deviceProfile.getScreenWidth())
                    .setScreenHeight(deviceProfile.getScreenHeight())
                    .setDensity(deviceProfile.getDensity())
                    .setXdpi(deviceProfile.getXdpi())
                    .setYdpi(deviceProfile.getYdpi())
                    .setScaledDensity(deviceProfile.getScaledDensity())
                    .setStorageInfo(deviceProfile.getStorageInfo())
                    .setMemoryInfo(deviceProfile.getMemoryInfo())
                    .setCpuInfo(deviceProfile.getCpuInfo())
                    .setAudioFeatures(audioFeatures);
            eventBuilder.setDeviceProfileHash(hash);
        }

        return changed;
    }

    /**
     * Follows the same pattern for operator name and code; a null name or code still hashes, as
     * the text "null", so the result is never skipped for lack of a hash.
     */
    private boolean putOperatorInfo(EventData.EventBuilder eventBuilder, String hashOperator, OperatorInfo operatorInfo) {
        boolean changed = true;
        String hash = InstallHashes.hashOperator(operatorInfo.getOperatorName(), operatorInfo.getOperatorCode());
        if ((hashOperator != null) && (hash != null) && (TextUtils.equals(hashOperator, hash))) {
            eventBuilder.setOperatorHash(hashOperator);
            changed = false;
        } else {
            eventBuilder.setOperatorName(operatorInfo.getOperatorName())
                        .setOperatorCode(operatorInfo.getOperatorCode());
            eventBuilder.setOperatorHash(hash);
        }
        return changed;
    }

    /**
     * A null or empty list never counts as a change: the stored hash, possibly null, is echoed and
     * no app list is set. A non-empty list is sent only when its hash differs from the stored one.
     */
    private boolean putAppsInstalled(EventData.EventBuilder eventBuilder, String hashAppsInstalled, List<InstalledAppInfo> appsInstalled) {
        boolean changed = false;

        if ((appsInstalled == null) || (appsInstalled.isEmpty())) {
            eventBuilder.setAppsInstalledHash(hashAppsInstalled);

        } else {
            String hash = InstallHashes.hashAppsInstalled(appsInstalled);
            if ((hashAppsInstalled != null) && (hash != null) && (TextUtils.equals(hashAppsInstalled, hash))) {
                eventBuilder.setAppsInstalledHash(hashAppsInstalled);

            } else {
                eventBuilder.setAppsInstalled(appsInstalled);
                eventBuilder.setAppsInstalledHash(hash);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Follows putAppsInstalled: a null or empty permission list echoes the stored hash and reports
     * no change.
     */
    private boolean putPermissions(EventData.EventBuilder eventBuilder, String hashPermissions, List<String> permissions) {
        boolean changed = false;

        if ((permissions == null) || (permissions.isEmpty())) {
            eventBuilder.setPermissionsHash(hashPermissions);

        } else {
            String hash = InstallHashes.hashPermissions(permissions);
            if ((hashPermissions != null) && (hash != null) && (TextUtils.equals(hashPermissions, hash))) {
                eventBuilder.setPermissionsHash(hashPermissions);

            } else {
                eventBuilder.setPermissions(permissions);
                eventBuilder.setPermissionsHash(hash);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Unlike the list sections, a null channel set always counts as a change: hashChannels returns
     * null for it, the match check fails, and null channels with a null hash are set.
     */
    private boolean putChannels(EventData.EventBuilder eventBuilder, String hashChannels, Set<String> channels) {
        boolean changed = true;
        String hash = InstallHashes.hashChannels(channels);
        if ((hashChannels != null) && (hash != null) && (TextUtils.equals(hashChannels, hash))) {
            eventBuilder.setChannelsHash(hashChannels);
            changed = false;
        } else {
            eventBuilder.setChannels(channels);
            eventBuilder.setChannelsHash(hash);
        }
        return changed;
    }

    /**
     * Reached only when the Play services lookup succeeds; the id and the limit flag share one
     * hash, so toggling the flag alone resends both.
     */
    private boolean putAdTracking(EventData.EventBuilder eventBuilder, String hashAdTracking, String advertisingId, boolean isLimitAdTrackingEnabled) {
        String hash = InstallHashes.hashAdTracking(advertisingId, isLimitAdTrackingEnabled);
        boolean changed = true;
        if ((hashAdTracking != null) && (hash != null) && (TextUtils.equals(hashAdTracking, hash))) {
            eventBuilder.setAdTrackingHash(hashAdTracking);
            changed = false;
        } else {
            eventBuilder
                    .setGoogleAdvertisingId(advertisingId)
                    .setLimitAdTrackingEnabled(isLimitAdTrackingEnabled);
            eventBuilder.setAdTrackingHash(hash);
        }

        return changed;
    }

    /**
     * Groups SDK version, referrers, root state, extras, user agent and event types into one
     * section stored under Key.MISC; a change in any of them resends all six.
     */
    private boolean putFingerprint(EventData.EventBuilder eventBuilder,
                                   String lastFingerprintHash,
                                   String endSdkVersion,
                                   Map<String, String> referrers,
                                   boolean isRooted,
                                   List<EndPayload> payload,
                                   String userAgent,
                                   Set<EventType> eventTypes) {
        String hash = InstallHashes.hashFingerprint(endSdkVersion, referrers, isRooted, payload, userAgent, eventTypes);
        boolean changed = true;
        if ((lastFingerprintHash != null) && (hash != null) && (TextUtils.equals(lastFingerprintHash, hash))) {
            eventBuilder.setFingerprintHash(lastFingerprintHash);
            changed = false;
        } else {
            eventBuilder
                    .setSdkVersion(endSdkVersion)
                    .setReferrers(referrers)
                    .setRooted(isRooted)
                    .setPayloads(payload)
                    .setUserAgent(userAgent)
                    .setEventTypes(eventTypes);
            eventBuilder.setFingerprintHash(hash);
        }

        return changed;
    }

    /**
     * Returns true if any section changed or ids are pending. No hashes are written here.
     */
    boolean updateDifferential(EventData.EventBuilder eventBuilder, Context context) {
        config.addEventListener(this);
        // Each call replaces the stored context with this caller's application context.
        this.context = context.getApplicationContext();

        // A profile built here is used for this call only; nothing stores it back into config.
        DeviceProfile deviceProfile = EndConfig.getInstance().getDeviceProfile();
        if (deviceProfile == null) {
            deviceProfile = new DeviceProfile(context);
        }

        boolean changed = false;
        String lastMandatoryHash = null;
        String lastDeviceProfileHash = null;
        String lastOperatorHash = null;
        String lastAppsInstalledHash = null;
        String lastPermissionsHash = null;
        String lastChannelsHash = null;
        String lastAdTrackingHash = null;
        String lastFingerprintHash = null;

        PreferenceStore persist = PreferenceStore.getInstance(context);
        String json = persist.getString("InstallDifferentialManager.SHARED_PREFERENCES_CHUNKS_HASHES");
        // For a missing preference Gson yields null, every last hash stays null, and each section
        // with data is sent in full because no stored hash can match.
        Map<String, String> map = gson.fromJson(json, mapType);

        if (json != null && map != null && !map.isEmpty()) {
            lastMandatoryHash = map.get("Key.MANDATORY");
            lastDeviceProfileHash = map.get("Key.DEVICE");
            lastOperatorHash = map.get("Key.OPERATOR");
            lastAppsInstalledHash = map.get("Key.APPS_INSTALLED");
            lastPermissionsHash = map.get("Key.APP_PERMISSIONS");
            lastChannelsHash = map.get("Key.CHANNELS");
            lastAdTrackingHash = map.get("Key.ADVERTISING");
            lastFingerprintHash = map.get("Key.MISC");
        }

        // The compound |= evaluates its right side every time, so each put method runs and sets
        // its hash on the builder even after an earlier section has already changed.
        changed |= putMandatory(eventBuilder, lastMandatoryHash, deviceProfile);
        changed |= putDeviceProfile(eventBuilder, lastDeviceProfileHash, deviceProfile);

        OperatorInfo operatorInfo = config.getOperatorInfo();
        // Fails fast here if no operator info is configured, since the operator section reads from
        // it.
        NullChecks.requireNonNull(operatorInfo);
        changed |= putOperatorInfo(eventBuilder, lastOperatorHash, operatorInfo);
        changed |= putAppsInstalled(eventBuilder, lastAppsInstalledHash, config.getInstalledApps());
        changed |= putPermissions(eventBuilder, lastPermissionsHash, config.getPermissions());
        changed |= putChannels(eventBuilder, lastChannelsHash, config.getTagSet());

        config.logEvent(0, AdIdProvider.getSessionId(context));

        // Pending ids are attached on every call and count as a change, so an update that carries
        // no other change still sends them before they are marked as sent.
        List<IdSenderManager.SenderEntry> pendingIds = IdSenderManager.getInstance(context).getPendingIds();
        eventBuilder.setPendingIds(pendingIds);
        // An empty but non-null list also counts as a change; only a null result leaves the flag
        // as it was.
        changed |= pendingIds != null;

        // If the lookup throws one of the caught exceptions, the ad tracking section is left off
        // the builder and adds no change; other exceptions propagate.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            changed |= putAdTracking(eventBuilder, lastAdTrackingHash, adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
        } catch (SecurityException | IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // Do nothing.
        }

        Map<String, String> referrers = InstallReferrerManager.getInstance().readReferrer(context);
        boolean isRooted = RootDetector.isRooted(context);
        String userAgent = config.getUserAgent();
        // The config's event types are read before setEventTypes replaces them with the
        // AdIdProvider set, so the merge below still sees the earlier ones.
        Set<EventType> configEventTypes = config.getEventTypes();
        Set<EventType> adIdEventTypes = AdIdProvider.getEventTypes(context);
        config.setEventTypes(adIdEventTypes);

        // Equal sets merge to the same set, so the fingerprint keeps hashing and sending them.
        Set<EventType> allEventTypes = mergeSets(configEventTypes, adIdEventTypes);
        // The literal version string is part of the fingerprint, so changing it makes the
        // fingerprint differ from every stored hash once.
        changed |= putFingerprint(eventBuilder, lastFingerprintHash, "1.3.3", referrers, isRooted, config.getExtras(), userAgent, allEventTypes);
        return changed;
    }

    /**
     * Runs only the fingerprint section against the stored Key.MISC hash, with the same inputs as
     * the end of updateDifferential, including the replacement of config's event types. It neither
     * records a context nor registers a listener.
     */
    boolean putBaseInfo(EventData.EventBuilder eventBuilder, Context context) {
        PreferenceStore persist = PreferenceStore.getInstance(context);
        String json = persist.getString("InstallDifferentialManager.SHARED_PREFERENCES_CHUNKS_HASHES");
        Map<String, String> hashes = gson.fromJson(json, mapType);

        String lastFingerprintHash = null;
        if ((json != null) && (hashes != null)  && (!hashes.isEmpty())) {
            lastFingerprintHash = hashes.get("Key.MISC");
        }

        Map<String, String> referrers = InstallReferrerManager.getInstance().readReferrer(context);
        boolean isRooted = RootDetector.isRooted(context);
        String userAgent = config.getUserAgent();
        Set<EventType> configEventTypes = config.getEventTypes();
        Set<EventType> adIdEventTypes = AdIdProvider.getEventTypes(context);
        config.setEventTypes(adIdEventTypes);

        Set<EventType> allEventTypes = mergeSets(configEventTypes, adIdEventTypes);
        return putFingerprint(eventBuilder, lastFingerprintHash, "1.3.3", referrers, isRooted, config.getExtras(), userAgent, allEventTypes);
    }

    /**
     * Compares the caller's channels, not config's tag set, against the stored Key.CHANNELS hash;
     * as in putChannels, a null set always reports a change.
     */
    boolean putChannelsFrom(EventData.EventBuilder eventBuilder, Context context, Set<String> channels) {
        PreferenceStore persist = PreferenceStore.getInstance(context);
        String json = persist.getString("InstallDifferentialManager.SHARED_PREFERENCES_CHUNKS_HASHES");
        Map<String, String> hashes = gson.fromJson(json, mapType);

        String lastChannelsHash = null;
        if ((json != null) && (hashes != null)  && (!hashes.isEmpty())) {
            lastChannelsHash = hashes.get("Key.CHANNELS");
        }

        return putChannels(eventBuilder, lastChannelsHash, channels);
    }
}
