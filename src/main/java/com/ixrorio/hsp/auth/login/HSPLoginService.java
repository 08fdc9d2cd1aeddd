package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.core.HSPResHandler;

/** Requests to the login server. */
public class HSPLoginService {

    private static volatile boolean sWelcomeLogin = false;

    /** Marks that the next login result is a welcome (first) login. */
    public static void setWelcomeLogin(boolean welcome) {
        sWelcomeLogin = welcome;
    }

    public static void loginByOAuth(String idp, OAuthData oauthData, HSPResHandler handler) {
        // open: issue 6
    }

    /** overwriteYN: "Y" takes the IdP over from another member. */
    public static void mapByOAuth(String idp, OAuthData oauthData, String overwriteYN, HSPResHandler handler) {
        // open: issue 6
    }
}
