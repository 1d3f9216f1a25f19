/*
 * Turns each install-event section into a SHA-1 string through HashUtils.sha1, so
 * InstallDifferentialManager can compare it with the hash stored after an earlier update. Scalar
 * fields are joined with "|", while list, set and map contents are appended without a separator in
 * the iteration order of the given collection. Null values become the text "null" through string
 * concatenation. The methods that build text in the shared buffer hold its lock and clear it
 * before and after use.
 */
package com.belberio.android.sdk.end;

import com.belberio.android.sdk.end.data.device.DeviceProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class InstallHashes {
    /**
     * Shared by every caller; each method that appends to it holds its lock and resets its length,
     * so concurrent calls never mix their text.
     */
    private static final StringBuilder buffer = new StringBuilder();

    static String hashFingerprint(String endSdkVersion,
                    Map<String, String> referrers,
                    boolean isRooted,
                    List<EndPayload> payload,
                    String userAgent,
                    Set<EventType> eventTypes) {
        synchronized (buffer) {
            buffer.setLength(0);
            // A null map leaves "null" in its slot while an empty one gives "", so the two hash
            // differently; the payload and event-type sections behave the same way.
            String referrersHash = null;
            if (referrers != null) {
                for (Map.Entry<String, String> referrer : referrers.entrySet()) {
                    buffer.append(referrer.getKey());
                    buffer.append(referrer.getValue());
                }
                referrersHash = buffer.toString();
                buffer.setLength(0);
            }

            String payloadsHash = null;
            if (payload != null) {
                for (EndPayload p : payload) {
                    buffer.append(p.getKey());
                    buffer.append(p.getValue());
                }

                payloadsHash = buffer.toString();
                buffer.setLength(0);
            }

            String eventTypesHash = null;
            if (eventTypes != null) {
                for (EventType eventType : eventTypes) {
                    buffer.append(eventType.getId());
                    buffer.append(eventType.getName());
                    buffer.append(eventType.getValue());
                }
                eventTypesHash = buffer.toString();
                buffer.setLength(0);
            }

            // For version 1.3.3, no referrers, not rooted, an empty payload list, user agent ua
            // and no event types, this is "1.3.3|null|false||ua|null".
            String fingerprintConcatenated = endSdkVersion + "|" + referrersHash + "|" + isRooted + "|" + payloadsHash + "|" + userAgent + "|" + eventTypesHash;

            return HashUtils.sha1(fingerprintConcatenated);
        }
    }

    static String hashDeviceProfile(DeviceProfile deviceProfile, List<String> audioFeatures, String lowerCaseAdvertisingId, String upperCaseAdvertisingId) {
        synchronized (buffer) {

            // Only the feature names are joined without separators; the profile fields and the two
            // id digests keep "|" between them, and the features come last.
            String audioFeaturesConcatenated = null;
            if (audioFeatures != null) {
                buffer.setLength(0);
                for (String audioFeature : audioFeatures) {
                    buffer.append(audioFeature);
                }
                audioFeaturesConcatenated = buffer.toString();
                buffer.setLength(0);
            }

            String concatenatedString = deviceProfile.getManufacturer() + "|" +
                    deviceProfile.getModel() + "|" +
                    deviceProfile.getOsVersion() + "|" +
                    deviceProfile.getBrand() + "|" +
                    deviceProfile.getProduct() + "|" +
                    deviceProfile.getDevice() + "|" +
                    deviceProfile.getScreenWidth() + "|" +
                    deviceProfile.getScreenHeight() + "|" +
                    deviceProfile.getDensity() + "|" +
                    deviceProfile.getXdpi() + "|" +
                    deviceProfile.getYdpi() + "|" +
                    deviceProfile.getScaledDensity() + "|" +
                    deviceProfile.getStorageInfo() + "|" +
                    deviceProfile.getMemoryInfo() + "|" +
                    deviceProfile.getCpuInfo() + "|" +
                    lowerCaseAdvertisingId + "|" +
                    upperCaseAdvertisingId + "|" + audioFeaturesConcatenated;

            return HashUtils.sha1(concatenatedString);
        }
    }

    /**
     * Fields are joined by position with "|".
     */
    static String hashMandatory(final String locale, final String language, final String country, final String versionCode, final String platform, final String appKey, final String deviceLanguage, final String deviceCountry, final String vcv, final String advertisingId){
        synchronized (buffer){
            // Nulls appear as "null", so a missing advertising id ends the text with "|null".
            String concatenatedString = locale + "|" +
                                                language + "|" +
                                                country + "|" +
                                                versionCode + "|" +
                                                platform + "|" +
                                                appKey + "|" +
                                                deviceLanguage + "|" +
                                                deviceCountry + "|" +
                                                vcv + "|" +
                                                advertisingId;

            return HashUtils.sha1(concatenatedString);
        }
    }

    static String hashOperator(String operatorName, String operatorCode) {
        // Takes no lock because it uses no buffer; a null name and code hash the text "null|null".
        return HashUtils.sha1(operatorName + "|" + operatorCode);
    }

    /**
     * Adds names in a fixed order, so the same device features always give the same list and the
     * same profile hash; with no features the list is empty, not null.
     */
    static List<String> getAudioFeatures(DeviceProfile deviceProfile){
        List<String> audioFeatures = new ArrayList<String>();

        if (deviceProfile.isAudioLowLatency()) {
            audioFeatures.add("is_audio_low_latency");
        }

        if (deviceProfile.isMidiSupported()) {
            audioFeatures.add("midi_supported");
        }

        if (deviceProfile.isBluetooth()) {
            audioFeatures.add("is_bluetooth");
        }

        if (deviceProfile.isBluetoothLe()) {
            audioFeatures.add("is_bluetooth_le");
        }

        if (deviceProfile.isUsbAccessory()) {
            audioFeatures.add("is_usb_accessory");
        }

        if (deviceProfile.isUsbHost()) {
            audioFeatures.add("is_usb_host");
        }

        if (deviceProfile.isAudioPro()) {
            audioFeatures.add("is_audio_pro");
        }

        return audioFeatures;
    }

    static String hashAppsInstalled(List<InstalledAppInfo> appsInstalled) {
        synchronized (buffer) {
            buffer.setLength(0);
            for(InstalledAppInfo installedAppInfo : appsInstalled) {
                // The hash depends on InstalledAppInfo.toString, so any change to that output
                // changes it for every device. The list must not be null; putAppsInstalled passes
                // only non-empty lists.
                buffer.append(installedAppInfo.toString());
            }
            String appsInstalledConcatenated = buffer.toString();
            buffer.setLength(0);

            return HashUtils.sha1(appsInstalledConcatenated);
        }
    }

    static String hashChannels(Set<String> channels) {
        synchronized (buffer) {
            // A null set returns null instead of a hash, which putChannels treats as a change; an
            // empty set hashes the empty string.
            if (channels != null) {
                buffer.setLength(0);
                for (String channel : channels) {
                    buffer.append(channel);
                }
                String channelsConcatenated = buffer.toString();
                buffer.setLength(0);

                return HashUtils.sha1(channelsConcatenated);
            }

            return null;
        }
    }

    static String hashAdTracking(String advertisingId, boolean isLimitAdTrackingEnabled){
        // An id abc with tracking limited hashes "abc|true"; a missing id gives "null|true".
        return HashUtils.sha1(advertisingId + "|" + isLimitAdTrackingEnabled);
    }

    static String hashPermissions(List<String> permissions) {
        synchronized (buffer) {
            buffer.setLength(0);
            // As with apps, the list must not be null; putPermissions passes only non-empty lists.
            for(String permission : permissions) {
                buffer.append(permission);
            }
            String permissionsConcatenated = buffer.toString();
            buffer.setLength(0);

            return HashUtils.sha1(permissionsConcatenated);
        }
    }
}
