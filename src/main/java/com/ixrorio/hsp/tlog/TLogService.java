package com.ixrorio.hsp.tlog;

import android.content.Context;

import com.ixrorio.hsp.server.HSPBIPService;

import org.json.JSONObject;

/**
 * Sends logs to the TLog ("logncrash") log server (the launching data's "TLOG" address) as a JSON
 * POST: level, category, message, errorCode, extra. Logs made before the launching data is loaded
 * are dropped.
 */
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
        JSONObject body = new JSONObject();
        try {
            body.put("level", level).put("category", category).put("message", message).put("errorCode", code)
                    .put("extra", extra);
        } catch (Exception e) {
            return;
        }
        HSPBIPService.postLog("TLOG", body);
    }
}
