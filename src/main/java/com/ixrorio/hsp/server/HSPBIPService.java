package com.ixrorio.hsp.server;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Requests to the BIP (game indicator, stability, RTA) servers: a JSON POST to the address the
 * launching data names, carrying gameNo, udid and memberNo. Results reach the handler on the UI
 * thread; a missing address (launching data not loaded) fails with 4114.
 */
public class HSPBIPService {

    private static final String TAG = "HSPBIPService";

    /** Reports the game server connection (RTA_BIP). */
    public static void requestRTAInfo(HSPUiHttpResHandler handler) {
        send("RTA_BIP", "connectedInfo", new JSONObject(), handler);
    }

    public static void requestGameMetaInfo(String type, Map<String, String> data, HSPUiHttpResHandler handler) {
        send("GAME_INDICATOR_BIP", "gameMetaInfo", put(put(new JSONObject(), "type", type), "data",
                new JSONObject(data)), handler);
    }

    /** Reports the login inflow step (STABILITY_BIP). */
    public static void requestStabilityInfo(int loginStep, HSPUiHttpResHandler handler) {
        send("STABILITY_BIP", "inflowStep", put(new JSONObject(), "loginStep", loginStep), handler);
    }

    public static void requestGameLogData(String logType, Map<String, String> logData) {
        send("GAME_INDICATOR_BIP", "gameLog", put(put(new JSONObject(), "logType", logType), "data",
                new JSONObject(logData)), null);
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (Exception e) {
            return json;
        }
    }

    /** The server's address in the launching data; null when it is not loaded. */
    public static String getAddress(String serverName) {
        Map<String, Object> servers = LncInfoManager.getServerInfoMap();
        Object address = servers != null ? servers.get(serverName) : null;
        return address != null ? address.toString() : null;
    }

    /** POSTs a log to the launching data's server of that name, off the calling thread; a log made
     * before the launching data is loaded is dropped. */
    public static void postLog(String serverName, final JSONObject body) {
        final String url = getAddress(serverName);
        if (url == null) {
            Log.w(TAG, "launching data not loaded: " + serverName + " log dropped");
            return;
        }
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                postJson(url, body);
            }
        });
    }

    /** POSTs the JSON with gameNo, memberNo and udid added; null when nothing came back. */
    public static HttpUtil.HttpResult postJson(String url, JSONObject body) {
        HSPCore core = HSPCore.getInstance();
        put(body, "gameNo", core != null ? core.getGameNo() : 0);
        put(body, "memberNo", core != null ? core.getMemberNo() : 0);
        put(body, "udid", DeviceInfoUtil.getUdid(ResourceUtil.getContext(), true));
        try {
            StringEntity entity = new StringEntity(body.toString(), "UTF-8");
            entity.setContentType("application/json");
            return HttpUtil.queryRESTUrlWithPOST(url, entity);
        } catch (Exception e) {
            Log.e(TAG, "cannot send to " + url, e);
            return null;
        }
    }

    private static void send(final String serverName, final String path, final JSONObject body,
                             final HSPUiHttpResHandler handler) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                String address = getAddress(serverName);
                final HttpUtil.HttpResult http = address != null ? postJson(address + path, body) : null;
                final HSPResult result;
                if (address == null) {
                    Log.w(TAG, "no address for " + serverName + ": launching data not loaded");
                    result = HSPResult.getResult("HSPSERVICE", 4114);
                } else if (http == null) {
                    result = HSPResult.getResult("HSPSERVICE", 4098);
                } else if (http.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    result = HSPResult.getSuccessResult("HSPSERVICE");
                } else {
                    result = HSPResult.getResult("HSPSERVICE", 4098, "HTTP " + http.getStatusCode() + " " + http.getContent());
                }
                if (handler != null) {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onReceive(null, result, http != null ? http.getStatusCode() : 0,
                                    http != null ? http.getContent() : null);
                        }
                    });
                }
            }
        });
    }
}
