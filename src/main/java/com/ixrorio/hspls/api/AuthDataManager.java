package com.ixrorio.hspls.api;

import android.content.SharedPreferences;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.PreferenceUtil;

/** The stored login data: the auto-login token and the IdP of the login it came from. */
public class AuthDataManager {

    private static final String KEY_TOKEN = "hspls.autologin.token";
    private static final String KEY_IDP = "hspls.autologin.idp";

    private static SharedPreferences prefs() {
        return PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
    }

    /** The saved auto-login token, or "". */
    public static String getAutoLoginTokenWithoutObject() {
        return prefs().getString(KEY_TOKEN, "");
    }

    /** The IdP ("guest", "google") of the saved login, or "". */
    public static String getAutoLoginIdp() {
        return prefs().getString(KEY_IDP, "");
    }

    /** Saves the login to resume; a null token clears it. */
    public static void saveAutoLogin(String token, String idp) {
        if (token == null) {
            prefs().edit().remove(KEY_TOKEN).remove(KEY_IDP).apply();
        } else {
            prefs().edit().putString(KEY_TOKEN, token).putString(KEY_IDP, idp).apply();
        }
    }
}
