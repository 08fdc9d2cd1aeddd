package com.ixrorio.hsp.server;

import android.graphics.Bitmap;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.HttpUtil;

/** Image downloads. */
public class HSPImageService {

    /** GETs the url as a thumbnail Bitmap, handed on as the handler's payload (on the UI thread). */
    public static void downloadImage(final String url, final HSPUiHttpResHandler handler) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                final HttpUtil.HttpResult http = HttpUtil.queryRESTUrlWithGET(url, HttpUtil.ResponseType.BITMAP);
                final int status = http != null ? http.getStatusCode() : 0;
                final Object image = http != null ? http.getContent() : null;
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HSPResult result = image instanceof Bitmap ? HSPResult.getSuccessResult("HSPSERVICE")
                                : HSPResult.getResult("HSPSERVICE", status != 0 ? status : 4098, "image download failed: " + url);
                        handler.onReceive(HSPImageService.class, result, status, image instanceof Bitmap ? image : null);
                    }
                });
            }
        });
    }
}
