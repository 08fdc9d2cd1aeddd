package com.ixrorio.hsp.util;

import android.content.Context;
import android.provider.Settings;

/**
 * How the device id is found. DeviceInfoUtil uses an optional subclass com.ixrorio.hsp.util.DeviceIdUtil,
 * otherwise this default (the ANDROID_ID).
 */
public abstract class DeviceIdAbstract {

    public DeviceIdAbstract() {
    }

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
