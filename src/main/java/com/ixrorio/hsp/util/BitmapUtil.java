package com.ixrorio.hsp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapUtil {

    /** The longest side of a thumbnail. */
    private static final int THUMBNAIL_SIDE = 160;

    /** Decodes the stream into a thumbnail-sized Bitmap (smaller images stay as they are); null when it is no image. */
    public static Bitmap resizeBitmap(InputStream is) {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= THUMBNAIL_SIDE) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * THUMBNAIL_SIDE / side,
                bitmap.getHeight() * THUMBNAIL_SIDE / side, true);
    }
}
