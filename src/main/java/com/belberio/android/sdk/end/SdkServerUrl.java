package com.belberio.android.sdk.end;

/**
 * Base URL of the SDK's servers: the system property "sdk.server.url" when it is set (a stand-in
 * server on this machine), else the given default.
 */
public final class SdkServerUrl {

    public static String resolve(String defaultUrl) {
        return System.getProperty("sdk.server.url", defaultUrl);
    }
}
