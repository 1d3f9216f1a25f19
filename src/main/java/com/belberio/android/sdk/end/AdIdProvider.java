package com.belberio.android.sdk.end;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Set;
import java.util.UUID;

/**
 * Device and advertising identifiers used by the install sections.
 */
final class AdIdProvider {

    /**
     * One id per process.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    /**
     * Play services' advertising id, or null when it cannot be read. Blocking: worker threads only.
     */
    static String getAdvertisingId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(EndConfig.getInstance().getContext()).getId();
        } catch (Exception e) {
            return null;
        }
    }

    static String getSessionId(Context context) {
        return SESSION_ID;
    }

    /**
     * No event types are known on this device.
     */
    static Set<EventType> getEventTypes(Context context) {
        return null;
    }

    /**
     * The device's ANDROID_ID; null (as on emulators) when there is none.
     */
    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
