package com.ixrorio.hsp.nelo;

import android.content.Context;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.server.HSPBIPService;

import org.json.JSONObject;

/**
 * Sends logs to the Nelo log server (the launching data's "NELO" address) as a JSON POST: logLevel,
 * category, body, errorCode, extra. Logs made before the launching data is loaded are dropped.
 */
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
        JSONObject body = new JSONObject();
        try {
            body.put("logLevel", HSPBip.convertLoglevel(level)).put("category", category).put("body", message)
                    .put("errorCode", code).put("extra", extra);
        } catch (Exception e) {
            return;
        }
        HSPBIPService.postLog("NELO", body);
    }
}
