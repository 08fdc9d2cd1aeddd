package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.UiThreadUtil;

/** Hands a result to its handler: on the UI thread for an HSPUiResHandler, else on this thread. */
public class HandlerDelegator {

    public static void delegateEventHolder(final HSPResHandler handler, final byte[] data, final HSPResult result) {
        if (handler == null) {
            return;
        }
        if (handler instanceof HSPUiResHandler) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.onReceive(null, result, data);
                }
            });
        } else {
            handler.onReceive(null, result, data);
        }
    }
}
