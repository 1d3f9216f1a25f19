/*
 * Static checks that decide whether ad content may be downloaded and kept. areAdsValid checks
 * declared metadata before download. isValidType and isSizeAllowed check the served type and
 * length during download. isVideoResolutionValid checks a saved video's dimensions against the
 * device profile. In each type check only "video" and "image" pass, compared without case, and
 * each allows a fixed set of subtypes.
 */
package com.belberio.android.sdk.end.djitads;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.data.device.DeviceProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class AdValidator {

    /**
     * Limits are strict: a video must be under 10,000,000 bytes and an image under 2,000,000, so
     * an image of exactly 2,000,000 fails. A null or other type fails. A length of -1, as OkHttp
     * reports when it is unknown, is below both limits and passes.
     */
    static boolean isSizeAllowed(long size, String type) {
        boolean allowed = true;
        if ("video".equalsIgnoreCase(type)) {
            allowed = size < 10000000;
        } else if ("image".equalsIgnoreCase(type)) {
            allowed = size < 2000000;
        } else {
            // Other type are not allowed.
            allowed = false;
        }
        return allowed;
    }

    public static boolean isValidAd(Ad ad) {

        // Missing orientations are skipped; an ad with neither gives an empty list, which
        // areAdsValid accepts.
        List<InterstitialAdMetaData> adContents = new ArrayList<>();
        InterstitialAdMetaData landscape = ad.getLandscapeMetaData();
        InterstitialAdMetaData portrait = ad.getPortraitMetaData();

        if (landscape != null) {
            adContents.add(landscape);
        }

        if (portrait != null) {
            adContents.add(portrait);
        }

        return areAdsValid(adContents);
    }

    static boolean isValidContentType(String contentType) {
        // Needs exactly one slash with text on both sides: "video/mp4" gives two parts and is
        // checked, while "video/" gives one part, because split drops trailing empty strings, and
        // fails. contentType must be non-null; areAdsValid checks this before calling.
        String[] splitContentType = contentType.split("/");
        return splitContentType.length == 2 && isValidType(splitContentType[0], splitContentType[1]);
    }

    static boolean isValidType(String type, String extension) {
        // A null type matches neither branch and returns false without reading extension; for a
        // matching type, extension must be non-null.
        if ("video".equalsIgnoreCase(type)) {
            return isVideoExtension(extension);
        } else if ("image".equalsIgnoreCase(type)) {
            return isImageExtension(extension);
        } else {
            // Other type are not allowed.
            return false;
        }
    }

    public static boolean areAdsValid(List<InterstitialAdMetaData> ads) {
        // Returns false at the first entry that fails and true for an empty list. Only videos have
        // a size limit here, and exactly 10,000,000 bytes passes because the test is greater-than.
        for (InterstitialAdMetaData ad: ads) {
            String contentType = ad.getMimeType();
            if (contentType == null) {
                return false;
            } else if ("video".equalsIgnoreCase(ad.getType())) {
                if (ad.getSize() > 10000000 || !isValidContentType(contentType)) {
                    return false;
                }
            } else if ("image".equalsIgnoreCase(ad.getType())) {
                if (!isValidContentType(contentType)) {
                    return false;
                }
            } else {
                // Other type are not allowed.
                return false;
            }
        }
        return true;
    }

    public static boolean isVideoResolutionValid(String filePath) throws IOException {
        // Without a device profile the file is not read and the result is true. The shorter video
        // side is compared with the device width and the longer with its height, so a 1920x1080
        // video on a 1080x1920 device passes either way round, while 2560x1440 fails on 1440 >
        // 1080. Missing dimension metadata fails; on older systems a frame that cannot be read
        // passes.
        boolean valid = true;
        DeviceProfile deviceProfile = EndConfig.getInstance().getDeviceProfile();
        if (deviceProfile != null) {
            int deviceWidth = deviceProfile.getDeviceWidth();
            int deviceHeight = deviceProfile.getDeviceHeight();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    if (heightText != null && widthText != null) {
                        int videoHeight = Integer.valueOf(heightText);
                        int videoWidth = Integer.valueOf(widthText);
                        if (1.0f * Math.min(videoWidth, videoHeight) > deviceWidth || 1.0f * Math.max(videoWidth, videoHeight) > deviceHeight) {
                            valid = false;
                        }
                    } else {
                        valid = false;
                    }
                } else {
                    Bitmap bitmap = retriever.getFrameAtTime();
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        bitmap.recycle();
                        if (1.0f * Math.min(width, height) > deviceWidth || 1.0f * Math.max(width, height) > deviceHeight) {
                            valid = false;
                        }
                    }
                }
            } finally {
                retriever.release();
            }
        }

        return valid;
    }

    private static boolean isVideoExtension(String extension) {
        return extension.equalsIgnoreCase("mp4") ||  extension.equalsIgnoreCase("webm");
    }

    private static boolean isImageExtension(String extension) {
        return extension.equalsIgnoreCase("jpeg") ||
                extension.equalsIgnoreCase("gif") ||
                extension.equalsIgnoreCase("png") ||
                extension.equalsIgnoreCase("bmp") ||
                extension.equalsIgnoreCase("webp");
    }

}
