package com.ixrorio.hsp.tlog;

import android.content.Context;

/** Sends logs to the TLog ("logncrash") log server. */
public class TLogService {

    private static TLogService sInstance;

    private TLogService() {
    }

    public static synchronized TLogService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TLogService();
        }
        return sInstance;
    }

    public void reportTLog(String level, String category, String message, String code, String extra) {
        // open: issue 5
    }
}
