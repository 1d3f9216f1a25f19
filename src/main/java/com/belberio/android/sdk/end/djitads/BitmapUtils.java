package com.belberio.android.sdk.end.djitads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class BitmapUtils {

    /**
     * Decodes an image, scaled down by a power of two until it fits within maxWidth x maxHeight.
     *
     * @return the bitmap, or null if the bytes are not an image.
     */
    static Bitmap decodeBitmap(byte[] bytes, Bitmap.Config config, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
