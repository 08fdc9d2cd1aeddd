package com.ixrorio.hsp.server;

import com.ixrorio.hsp.core.HSPUiHttpResHandler;

/** Image downloads. */
public class HSPImageService {

    /** GETs the url as a thumbnail Bitmap, handed on as the handler's payload. */
    public static void downloadImage(String url, HSPUiHttpResHandler handler) {
        // open: issue 7
    }
}
