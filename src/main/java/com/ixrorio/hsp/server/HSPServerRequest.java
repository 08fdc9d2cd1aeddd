package com.ixrorio.hsp.server;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/** JSON requests to the platform's servers (payment, message), under the settings' platform address. Blocking. */
public class HSPServerRequest {

    private static final String TAG = "HSPServerRequest";

    private static String url(String path) {
        return HSPConfiguration.getInstance(ResourceUtil.getContext()).getAddressLaunching() + path;
    }

    /** The answer's JSON; null when the server cannot be reached or answers no JSON. */
    public static JSONObject get(String pathAndQuery) {
        return json(HttpUtil.queryRESTUrlWithGET(url(pathAndQuery), HttpUtil.ResponseType.STRING));
    }

    public static JSONObject post(String path, JSONObject body) {
        return json(HttpUtil.queryRESTUrlWithPOST(url(path), new StringEntity(body.toString(), ContentType.APPLICATION_JSON)));
    }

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
