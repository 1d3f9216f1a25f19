/*
 * Gson model of the install event, filled through EventBuilder and turned into a JSON tree by
 * EndRequest. The fields form sections, each ending in a hash field. The builder's hash setters
 * write that field and also record the hash in a map under a fixed key, which the caller reads
 * through getChunkHashes. Numbers and flags use boxed types, so unset ones stay null like unset
 * strings, and a caller can fill only the sections it sends.
 */
package com.belberio.android.sdk.end;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The install event: the sections of the installation sent on registration and updates. Gson
 * leaves null fields out, so an unchanged section carries only its hash.
 */
class EventData {

    // Mandatory section.
    @SerializedName("locale") private String locale;
    @SerializedName("language") private String language;
    @SerializedName("country") private String country;
    @SerializedName("version_code") private String versionCode;
    @SerializedName("platform") private String platform;
    @SerializedName("app_key") private String appKey;
    @SerializedName("device_language") private String deviceLanguage;
    @SerializedName("device_country") private String deviceCountry;
    @SerializedName("vcv") private String vcv;
    @SerializedName("advertising_id") private String advertisingId;
    /**
     * Each section's hash field is written only through the matching EventBuilder hash setter.
     */
    @SerializedName("mandatory_hash") private String mandatoryHash;

    // Device profile section.
    @SerializedName("manufacturer") private String manufacturer;
    @SerializedName("model") private String model;
    @SerializedName("os_version") private String osVersion;
    @SerializedName("brand") private String brand;
    @SerializedName("product") private String product;
    @SerializedName("device") private String device;
    /**
     * Both digests are set in one call, setHashedAdvertisingIds.
     */
    @SerializedName("advertising_id_md5_lower") private String advertisingIdMd5Lower;
    @SerializedName("advertising_id_md5_upper") private String advertisingIdMd5Upper;
    /**
     * Boxed so an unset screen value is null, not 0.
     */
    @SerializedName("screen_width") private Integer screenWidth;
    @SerializedName("screen_height") private Integer screenHeight;
    @SerializedName("density") private Float density;
    @SerializedName("xdpi") private Float xdpi;
    @SerializedName("ydpi") private Float ydpi;
    @SerializedName("scaled_density") private Float scaledDensity;
    /**
     * Kept as the strings DeviceProfile returns, such as a byte total in decimal.
     */
    @SerializedName("storage_info") private String storageInfo;
    @SerializedName("memory_info") private String memoryInfo;
    @SerializedName("cpu_info") private String cpuInfo;
    @SerializedName("audio_features") private List<String> audioFeatures;
    @SerializedName("device_profile_hash") private String deviceProfileHash;

    // Operator section.
    @SerializedName("operator_name") private String operatorName;
    @SerializedName("operator_code") private String operatorCode;
    @SerializedName("operator_hash") private String operatorHash;

    // Installed apps, permissions and channels sections.
    @SerializedName("apps_installed") private List<InstalledAppInfo> appsInstalled;
    @SerializedName("apps_installed_hash") private String appsInstalledHash;
    @SerializedName("permissions") private List<String> permissions;
    @SerializedName("permissions_hash") private String permissionsHash;
    @SerializedName("channels") private Set<String> channels;
    @SerializedName("channels_hash") private String channelsHash;

    // Ad tracking section.
    @SerializedName("google_advertising_id") private String googleAdvertisingId;
    /**
     * Boolean rather than boolean: null when the ad tracking section is left out.
     */
    @SerializedName("limit_ad_tracking_enabled") private Boolean limitAdTrackingEnabled;
    @SerializedName("ad_tracking_hash") private String adTrackingHash;

    // Fingerprint section.
    @SerializedName("sdk_version") private String sdkVersion;
    @SerializedName("referrers") private Map<String, String> referrers;
    @SerializedName("rooted") private Boolean rooted;
    @SerializedName("payloads") private List<EndPayload> payloads;
    @SerializedName("user_agent") private String userAgent;
    @SerializedName("event_types") private Set<EventType> eventTypes;
    @SerializedName("fingerprint_hash") private String fingerprintHash;

    // Third-party sender ids waiting to be sent.
    @SerializedName("pending_ids") private List<IdSenderManager.SenderEntry> pendingIds;

    /**
     * Fills one EventData in place; build returns that same instance, so setters called after
     * build still change it.
     */
    static class EventBuilder {

        private final EventData data = new EventData();

        /**
         * Section hashes by the keys InstallDifferentialManager stores and reads back; null hashes
         * are left out.
         */
        private final Map<String, String> chunkHashes = new HashMap<>();

        EventData build() {
            return data;
        }

        /**
         * Returns the live map, not a copy.
         */
        Map<String, String> getChunkHashes() {
            return chunkHashes;
        }

        private void putHash(String key, String hash) {
            // A null hash leaves the map alone: the key is not added, and a hash set earlier under
            // it stays, even though the event field itself becomes null.
            if (hash != null) {
                chunkHashes.put(key, hash);
            }
        }

        /**
         * Plain setters return this for chaining and record no hash.
         */
        EventBuilder setLocale(String locale) { data.locale = locale; return this; }
        EventBuilder setLanguage(String language) { data.language = language; return this; }
        EventBuilder setCountry(String country) { data.country = country; return this; }
        EventBuilder setVersionCode(String versionCode) { data.versionCode = versionCode; return this; }
        EventBuilder setPlatform(String platform) { data.platform = platform; return this; }
        EventBuilder setAppKey(String appKey) { data.appKey = appKey; return this; }
        EventBuilder setDeviceLanguage(String deviceLanguage) { data.deviceLanguage = deviceLanguage; return this; }
        EventBuilder setDeviceCountry(String deviceCountry) { data.deviceCountry = deviceCountry; return this; }
        EventBuilder setVcv(String vcv) { data.vcv = vcv; return this; }
        EventBuilder setAdvertisingId(String advertisingId) { data.advertisingId = advertisingId; return this; }

        EventBuilder setManufacturer(String manufacturer) { data.manufacturer = manufacturer; return this; }
        EventBuilder setModel(String model) { data.model = model; return this; }
        EventBuilder setOsVersion(String osVersion) { data.osVersion = osVersion; return this; }
        EventBuilder setBrand(String brand) { data.brand = brand; return this; }
        EventBuilder setProduct(String product) { data.product = product; return this; }
        EventBuilder setDevice(String device) { data.device = device; return this; }
        EventBuilder setHashedAdvertisingIds(String lower, String upper) {
            data.advertisingIdMd5Lower = lower;
            data.advertisingIdMd5Upper = upper;
            return this;
        }
        /**
         * Autoboxed into the Integer field, so once set the value is always sent, even when it is
         * 0.
         */
        EventBuilder setScreenWidth(int screenWidth) { data.screenWidth = screenWidth; return this; }
        EventBuilder setScreenHeight(int screenHeight) { data.screenHeight = screenHeight; return this; }
        EventBuilder setDensity(float density) { data.density = density; return this; }
        EventBuilder setXdpi(float xdpi) { data.xdpi = xdpi; return this; }
        EventBuilder setYdpi(float ydpi) { data.ydpi = ydpi; return this; }
        EventBuilder setScaledDensity(float scaledDensity) { data.scaledDensity = scaledDensity; return this; }
        EventBuilder setStorageInfo(String storageInfo) { data.storageInfo = storageInfo; return this; }
        EventBuilder setMemoryInfo(String memoryInfo) { data.memoryInfo = memoryInfo; return this; }
        EventBuilder setCpuInfo(String cpuInfo) { data.cpuInfo = cpuInfo; return this; }
        EventBuilder setAudioFeatures(List<String> audioFeatures) { data.audioFeatures = audioFeatures; return this; }

        EventBuilder setOperatorName(String operatorName) { data.operatorName = operatorName; return this; }
        EventBuilder setOperatorCode(String operatorCode) { data.operatorCode = operatorCode; return this; }

        EventBuilder setAppsInstalled(List<InstalledAppInfo> appsInstalled) { data.appsInstalled = appsInstalled; return this; }
        EventBuilder setPermissions(List<String> permissions) { data.permissions = permissions; return this; }
        EventBuilder setChannels(Set<String> channels) { data.channels = channels; return this; }

        EventBuilder setGoogleAdvertisingId(String googleAdvertisingId) { data.googleAdvertisingId = googleAdvertisingId; return this; }
        EventBuilder setLimitAdTrackingEnabled(boolean limitAdTrackingEnabled) { data.limitAdTrackingEnabled = limitAdTrackingEnabled; return this; }

        EventBuilder setSdkVersion(String sdkVersion) { data.sdkVersion = sdkVersion; return this; }
        EventBuilder setReferrers(Map<String, String> referrers) { data.referrers = referrers; return this; }
        EventBuilder setRooted(boolean rooted) { data.rooted = rooted; return this; }
        EventBuilder setPayloads(List<EndPayload> payloads) { data.payloads = payloads; return this; }
        EventBuilder setUserAgent(String userAgent) { data.userAgent = userAgent; return this; }
        EventBuilder setEventTypes(Set<EventType> eventTypes) { data.eventTypes = eventTypes; return this; }

        EventBuilder setPendingIds(List<IdSenderManager.SenderEntry> pendingIds) { data.pendingIds = pendingIds; return this; }

        /**
         * Hash setters return void, so they end a chain; setMandatoryHash("ab") sets the field and
         * puts "ab" under Key.MANDATORY.
         */
        void setMandatoryHash(String hash) { data.mandatoryHash = hash; putHash("Key.MANDATORY", hash); }
        void setDeviceProfileHash(String hash) { data.deviceProfileHash = hash; putHash("Key.DEVICE", hash); }
        void setOperatorHash(String hash) { data.operatorHash = hash; putHash("Key.OPERATOR", hash); }
        void setAppsInstalledHash(String hash) { data.appsInstalledHash = hash; putHash("Key.APPS_INSTALLED", hash); }
        void setPermissionsHash(String hash) { data.permissionsHash = hash; putHash("Key.APP_PERMISSIONS", hash); }
        void setChannelsHash(String hash) { data.channelsHash = hash; putHash("Key.CHANNELS", hash); }
        void setAdTrackingHash(String hash) { data.adTrackingHash = hash; putHash("Key.ADVERTISING", hash); }
        /**
         * The fingerprint section's hash is kept under Key.MISC.
         */
        void setFingerprintHash(String hash) { data.fingerprintHash = hash; putHash("Key.MISC", hash); }
    }
}
