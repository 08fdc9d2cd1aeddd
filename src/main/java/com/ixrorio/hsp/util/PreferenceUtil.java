/*
 * Wraps Android SharedPreferences for the SDK. Most helpers read and write the file named after
 * the app's package, taking the Context from the caller or from ResourceUtil.
 * getPreferencesWithGameNo opens a separate file keyed by the current game number. Writes use
 * apply(), so a later read through the same SharedPreferences sees the value at once while the
 * disk write finishes in the background.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.ui.ResourceUtil;

/** The SDK's preferences: one file named after the package, and one per game number. */
public class PreferenceUtil {

    public static SharedPreferences getPreferencesWithPackageNm(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferencesWithGameNo() {
        Context context = ResourceUtil.getContext();
        // With no HSPCore instance the game number falls back to 0, so values written before the
        // core exists go to "hsp.0" rather than the game's own file.
        int gameNo = HSPCore.getInstance() != null ? HSPCore.getInstance().getGameNo() : 0;
        return context.getSharedPreferences("hsp." + gameNo, Context.MODE_PRIVATE);
    }

    public static void savePreference(SharedPreferences prefs, String key, String value) {
        // apply() returns before the write reaches disk and reports no failure to the caller.
        prefs.edit().putString(key, value).apply();
    }

    public static void savePreferenceWithPackg(String key, String value) {
        savePreferenceWithPackg(ResourceUtil.getContext(), key, value);
    }

    public static void savePreferenceWithPackg(String key, boolean value) {
        getPreferencesWithPackageNm(ResourceUtil.getContext()).edit().putBoolean(key, value).apply();
    }

    public static void savePreferenceWithPackg(Context context, String key, String value) {
        savePreference(getPreferencesWithPackageNm(context), key, value);
    }

    public static String getValPreferenceWithPackg(Context context, String key) {
        // Gives null, not "", for a key that was never saved.
        return getPreferencesWithPackageNm(context).getString(key, null);
    }

    public static boolean getBooleanValPreferenceWithPackg(String key) {
        // A key that was never saved reads as false.
        return getPreferencesWithPackageNm(ResourceUtil.getContext()).getBoolean(key, false);
    }
}
