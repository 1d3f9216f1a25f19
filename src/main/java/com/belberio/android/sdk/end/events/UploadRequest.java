package com.belberio.android.sdk.end.events;

import com.belberio.android.sdk.end.events.model.Event;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * {@link UploadRequest} wraps information that are necessary
 * to send data to the api.
 * <p/>
 * Converted to Json by Gson and sent to the api.
 */
class UploadRequest {

    /**
     * The JSON names come from these annotations, so renaming the fields does not change the
     * payload.
     */
    @SerializedName("version")
    private int version;

    @SerializedName("app_id")
    private final String appId;

    /**
     * The uploader passes EndConfig.getInstallationId() as this value.
     */
    @SerializedName("installation_id")
    private final String installationId;

    /**
     * This is the same list that is blocked and later reported through onEventsSent.
     */
    @SerializedName("stats")
    private final List<Event> stats;

    UploadRequest(int version, String appId, String installationId, List<Event> stats) {
        this.version = version;
        this.appId = appId;
        this.installationId = installationId;
        this.stats = stats;
    }
}
