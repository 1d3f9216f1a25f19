/*
 * Feeds AdValidator one metadata item built from JSON and checks which combinations pass: image or
 * video content with a listed MIME type, videos of at most 10,000,000 bytes, and no MIME
 * parameters.
 */
package com.belberio.android.sdk.end.djitads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Collections;

import org.junit.Test;

public class AdValidatorTest {

    private static boolean valid(String type, String mimeType, long size) {
        InterstitialAdMetaData content = new Gson().fromJson("{\"uuid\":\"u\",\"type\":\"" + type
                + "\",\"mime_type\":\"" + mimeType + "\",\"size\":" + size + "}", InterstitialAdMetaData.class);
        return AdValidator.areAdsValid(Collections.singletonList(content));
    }

    @Test
    public void contentNeedsAnImageOrVideoTypeOfTheListAndAVideoAtMostTenMillionBytes() {
        assertTrue(valid("image", "image/png", 5000000));
        assertTrue(valid("video", "video/mp4", 10000000));
        // One byte over fails, so the video limit of 10000000 bytes is inclusive.
        assertFalse(valid("video", "video/mp4", 10000001));
        assertFalse(valid("image", "image/svg+xml", 100));
        assertFalse(valid("image", "image/png; q=1", 100));
        assertFalse(valid("audio", "audio/mp3", 100));
    }
}
