package com.belberio.android.sdk.end;

/**
 * Body of the registration and update requests: the install event under "installation".
 */
class EndRequest {

    @com.google.gson.annotations.SerializedName("installation")
    private final com.google.gson.JsonElement installation;

    EndRequest(EventData event, com.google.gson.Gson gson) {
        this.installation = gson.toJsonTree(event);
    }
}
