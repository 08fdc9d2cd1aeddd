package com.ixrorio.hsp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapUtil {

    /** The longest side of a thumbnail, in pixels. */
    static final int THUMBNAIL_SIZE = 48;

    /** Decodes the stream into a thumbnail-sized Bitmap (longest side THUMBNAIL_SIZE); null if it is no image. */
    public static Bitmap resizeBitmap(InputStream is) {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= THUMBNAIL_SIZE) {
            return bitmap;
        }
        int width = Math.max(1, bitmap.getWidth() * THUMBNAIL_SIZE / longest);
        int height = Math.max(1, bitmap.getHeight() * THUMBNAIL_SIZE / longest);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
