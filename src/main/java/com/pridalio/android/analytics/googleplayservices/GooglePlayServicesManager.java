package com.pridalio.android.analytics.googleplayservices;

import android.content.Context;

import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.Tracer;

import java.lang.reflect.Method;

/**
 * Reads the advertising id from Google Play services (reached by name, since the SDK does not
 * link it) and hands it to InformationUtil. Blocks: call it off the main thread.
 */
public class GooglePlayServicesManager {

    private static final String TAG = "GooglePlayServicesManager";
    private static final GooglePlayServicesManager _sInstance = new GooglePlayServicesManager();

    public static GooglePlayServicesManager getInstance() {
        return _sInstance;
    }

    /**
     * The advertising id, or "" when it is unavailable or the user limited ad tracking.
     */
    public synchronized String getAdvertiseID(Context context) {
        if (InformationUtil.getDeviceId() == null) {
            try {
                Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                Class<?> infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
                Method getId = infoClass.getMethod("getId");
                Method isLimited = infoClass.getMethod("isLimitAdTrackingEnabled");
                InformationUtil.setAdvertisingId((String) getId.invoke(info), (Boolean) isLimited.invoke(info));
            } catch (Exception e) {
                Tracer.error(TAG, "advertising id unavailable: " + e);
                return "";
            }
        }
        return InformationUtil.getCanExecutePromotion() ? InformationUtil.getDeviceId() : "";
    }
}
