package com.ixrorio.hsp.nelo;

import android.content.Context;

import com.ixrorio.hsp.HSPBip;

/** Sends logs to the Nelo log server. */
public class NeloService {

    private static NeloService sInstance;

    private NeloService() {
    }

    public static synchronized NeloService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NeloService();
        }
        return sInstance;
    }

    public void reportNeloLog(HSPBip.HSPNeloLogLevel level, String category, String message, String code, String extra) {
        // open: issue 5
    }
}
