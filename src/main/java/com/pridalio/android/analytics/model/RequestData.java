package com.pridalio.android.analytics.model;

import org.json.JSONObject;

import java.util.Map;

/**
 * The JSON body of a request, built from a map (nested maps become nested objects), and a local
 * id used in logs only.
 */
public class RequestData {

    private final JSONObject mJson;
    private int mId;

    private RequestData(JSONObject json) {
        mJson = json;
    }

    public static RequestData createWithMapData(Map<String, Object> data) {
        return new RequestData(new JSONObject(data));
    }

    public String getJsonData() {
        return mJson.toString();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    @Override
    public String toString() {
        return getJsonData();
    }
}
