package com.ixrorio.hspls.api;

/** The stored login data. */
public class AuthDataManager {

    /** The saved auto-login token, or "". */
    public static String getAutoLoginTokenWithoutObject() {
        // open: issue 6
        return "";
    }
}
