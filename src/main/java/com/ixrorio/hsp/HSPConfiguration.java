package com.ixrorio.hsp;

import android.content.Context;

import com.ixrorio.hsp.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once per process from hsp-settings.properties (shipped with the code).
 * The launching zone picks "launching.address.<zone>" when the file names one, else "launching.address".
 */
public class HSPConfiguration {

    private static final String TAG = "HSPConfiguration";
    private static final String SETTINGS_FILE = "hsp-settings.properties";

    private static HSPConfiguration sInstance;

    private final Properties mProps = new Properties();
    private String mLaunchingZone;

    private HSPConfiguration() {
        InputStream is = HSPConfiguration.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
        if (is == null) {
            Log.e(TAG, "settings file missing: " + SETTINGS_FILE);
            return;
        }
        try {
            mProps.load(is);
            is.close();
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + SETTINGS_FILE, e);
        }
        mLaunchingZone = mProps.getProperty("launching.zone", "");
    }

    public static synchronized HSPConfiguration getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HSPConfiguration();
        }
        return sInstance;
    }

    private String get(String key, String def) {
        return mProps.getProperty(key, def).trim();
    }

    private boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key, "false"));
    }

    public void setLaunchingZone(String zone) {
        mLaunchingZone = zone;
    }

    public String getLaunchingZone() {
        return mLaunchingZone;
    }

    /** The launching (LNC) base address; ends with "/". */
    public String getAddressLaunching() {
        String address = get("launching.address." + mLaunchingZone, get("launching.address", ""));
        return address.endsWith("/") ? address : address + "/";
    }

    /** Seconds the launching data stays cached; 0 or less reloads every time. */
    public long getLncRefreshTimeInterval() {
        return Long.parseLong(get("lnc.refresh.interval", "0"));
    }

    /** HTTP timeout in seconds. */
    public int getTimeoutHTTP() {
        return Integer.parseInt(get("http.timeout", "10"));
    }

    public String getMarketCode() {
        return get("market.code", "");
    }

    public String getLocale() {
        return get("locale", "");
    }

    /** The service domain: IXRORIO, TOAST or NE. */
    public String getServiceDomain() {
        return get("service.domain", "");
    }

    public boolean isToastType() {
        return getBoolean("toast.type");
    }

    public String getGcmProjectNum() {
        return get("push.sender.id", "");
    }

    /** "logncrash" sends logs to TLog, anything else to Nelo. */
    public String getLogType() {
        return get("log.type", "nelo");
    }

    public String getTLogLevel() {
        return get("tlog.level", "ERROR");
    }

    public String getNeloLogLvl() {
        return get("nelo.level", "ERROR");
    }

    public boolean isTLogHspLog() {
        return getBoolean("tlog.hsp.log");
    }

    public boolean isNeloHspLogUse() {
        return getBoolean("nelo.hsp.log");
    }
}
