/*
 * Describes how one orientation of an interstitial is shown, as Gson maps it from snake_case JSON
 * keys, with the fields read only through getters. hasValidSource is the check that
 * InterstitialAd.markFilled applies to each non-null orientation before the ad may become filled.
 */
package com.belberio.android.sdk.end.djitads;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;

final class InterstitialAdMetaData {

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("url")
    private String url;

    @SerializedName("is_fullscreen")
    private boolean isFullscreen;

    @SerializedName("type")
    private String type;

    @SerializedName("mime_type")
    private String mimeType;

    @SerializedName("size")
    private long size;

    @SerializedName("bg_color")
    private String bgColor;

    @SerializedName("skip_gravity")
    private InterstitialAdSkipGravity skipGravity;

    @SerializedName("is_skippable")
    private boolean isSkippable;

    @SerializedName("skip_timer")
    private long skipTimer;

    @SerializedName("is_muted")
    private boolean isMuted;

    public boolean hasValidSource() {
        return (uuid != null) && ((url != null && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))));
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getBgColor() {
        return bgColor;
    }

    public boolean isSkippable() {
        return isSkippable;
    }

    public long getSkipTimer() {
        return skipTimer;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public InterstitialAdSkipGravity getSkipGravity() {
        return skipGravity;
    }

    public boolean isFullscreen() {
        return isFullscreen;
    }

    @Override
    public String toString() {
        // Skip gravity is appended only when present, through its own toString, with no comma
        // before it.
        return "InterstitialAdMetaData{" +
        	"mUuid='" + uuid + '\'' +
            ", mUrl='" + url + '\'' +
            ", mIsFullscreen=" + isFullscreen +
            ", mType='" + type + '\'' +
            ", mMimeType='" + mimeType + '\'' +
            ", mSize='" + size + '\'' +
            ", mBgColor='" + bgColor + '\'' +
            (skipGravity != null? skipGravity.toString():"") +
            ", mIsSkippable=" + isSkippable +
            ", mSkipTimer=" + skipTimer +
            ", mIsMuted=" + isMuted +
            '}';
    }
}
