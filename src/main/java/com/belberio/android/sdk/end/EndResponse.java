/*
 * Gson fills both fields from the server's JSON; an absent installation_id stays null and an
 * absent ready stays false.
 */
package com.belberio.android.sdk.end;

/**
 * Body of the registration and update answers.
 */
class EndResponse {

    @com.google.gson.annotations.SerializedName("installation_id")
    private String installationId;

    @com.google.gson.annotations.SerializedName("ready")
    private boolean ready;

    String getInstallationId() {
        return installationId;
    }

    boolean isReady() {
        return ready;
    }
}
