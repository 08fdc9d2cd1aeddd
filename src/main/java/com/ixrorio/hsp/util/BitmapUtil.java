package com.ixrorio.hsp.util;

import android.graphics.Bitmap;

import java.io.InputStream;

public class BitmapUtil {

    /** Decodes the stream into a thumbnail-sized Bitmap. */
    public static Bitmap resizeBitmap(InputStream is) {
        // open: issue 7
        return null;
    }
}
