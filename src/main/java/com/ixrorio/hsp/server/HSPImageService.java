package com.ixrorio.hsp.server;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.HttpUtil;

import java.net.HttpURLConnection;

/** Image downloads. */
public class HSPImageService {

    /**
     * GETs the url as a thumbnail Bitmap, handed on as the handler's payload on the UI thread. A
     * failed request, a status other than 200 or no image fails with 4098.
     */
    public static void downloadImage(final String url, final HSPUiHttpResHandler handler) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil.HttpResult http = null;
                try {
                    http = HttpUtil.queryRESTUrlWithGET(url, HttpUtil.ResponseType.BITMAP);
                } catch (Exception e) {
                    // a malformed url: no request is made
                }
                final int status = http != null ? http.getStatusCode() : 0;
                final Object bitmap = status == HttpURLConnection.HTTP_OK ? http.getContent() : null;
                final HSPResult result = bitmap != null ? HSPResult.getSuccessResult("ICONSERVICE")
                        : HSPResult.getResult("ICONSERVICE", 4098, "image download failed: HTTP " + status);
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onReceive(null, result, status, bitmap);
                    }
                });
            }
        });
    }
}
