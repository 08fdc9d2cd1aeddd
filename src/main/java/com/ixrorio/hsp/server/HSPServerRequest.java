/*
 * Looks up a server name such as PAYMENT in the launching data, appends a path, and makes a
 * blocking GET or JSON POST whose body is parsed as JSON. Every failure on the way comes back as
 * null: an unknown server, no result, or a body that is not a string or not JSON. Callers
 * therefore only need to check for null.
 */
package com.ixrorio.hsp.server;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.Map;

/** JSON requests to the platform's servers (PAYMENT, PUSH) at their launching-data addresses. Blocking. */
public class HSPServerRequest {

    private static final String TAG = "HSPServerRequest";

    /**
     * Logs and returns null when the launching data is not loaded or has no entry of that name.
     */
    private static String address(String server) {
        Map<String, Object> servers = LncInfoManager.getServerInfoMap();
        Object address = servers != null ? servers.get(server) : null;
        if (address == null) {
            Log.e(TAG, "no " + server + " server in the launching data");
        }
        return address != null ? String.valueOf(address) : null;
    }

    /** The answer's JSON; null when the server is unknown or cannot be reached, or answers no JSON. */
    public static JSONObject get(String server, String pathAndQuery) {
        String address = address(server);
        return address == null ? null : json(HttpUtil.queryRESTUrlWithGET(address + pathAndQuery, HttpUtil.ResponseType.STRING));
    }

    public static JSONObject post(String server, String path, JSONObject body) {
        String address = address(server);
        return address == null ? null : json(HttpUtil.queryRESTUrlWithPOST(address + path,
                new StringEntity(body.toString(), ContentType.APPLICATION_JSON)));
    }

    /**
     * The HTTP status is not checked, so an error status whose body is JSON still yields that
     * JSON.
     */
    private static JSONObject json(HttpUtil.HttpResult result) {
        if (result == null || !(result.getContent() instanceof String)) {
            return null;
        }
        try {
            return new JSONObject((String) result.getContent());
        } catch (Exception e) {
            Log.w(TAG, "not JSON: " + result.getContent());
            return null;
        }
    }
}
