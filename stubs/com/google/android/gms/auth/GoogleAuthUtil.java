/*
 * Stand-in for Play services' GoogleAuthUtil (not served): an OAuth token for a Google account on
 * the device. The token carries the account ("ya29." + base64url(name)), which is how the platform
 * stand-in (standin.platform.LoginApi) tells Google accounts apart.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException {
        if (accountName == null || accountName.isEmpty()) {
            throw new IOException("no account");
        }
        return "ya29." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(accountName.getBytes(StandardCharsets.UTF_8));
    }
}
