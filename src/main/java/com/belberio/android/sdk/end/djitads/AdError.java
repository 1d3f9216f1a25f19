package com.belberio.android.sdk.end.djitads;

/**
 * An error reported to the app through {@link Ad.AdListener#onAdError(Ad, AdError)}.
 */
public class AdError {

    private final String code;
    private final String message;

    public AdError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * @param mediaErrorCode the media player's error code, kept in the message.
     */
    public AdError(String code, String message, int mediaErrorCode) {
        this(code, message + " (" + mediaErrorCode + ")");
    }

    /**
     * @param stop true when the error ended a download, false for content refused before (not kept).
     */
    public AdError(String code, String message, boolean stop) {
        this(code, message);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
