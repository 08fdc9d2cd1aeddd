package com.pridalio.android.analytics.common.config;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's settings: the values of its settings file (appId and the hosts) and those set at run
 * time (appVersion, campaign_userId, ...), by key.
 */
public class Settings {

    private static final Settings _sInstance = new Settings();

    private final ConcurrentHashMap<String, Object> mValues = new ConcurrentHashMap<String, Object>();

    public static Settings getInstance() {
        return _sInstance;
    }

    public Object getObjectForKey(String key) {
        return mValues.get(key);
    }

    /**
     * A null value removes the key.
     */
    public void setObjectForKey(String key, Object value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
    }

    public void removeObjectForKey(String key) {
        mValues.remove(key);
    }

    /**
     * 0: portrait, 1: landscape.
     */
    public int getDeviceOrientation(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }
}
