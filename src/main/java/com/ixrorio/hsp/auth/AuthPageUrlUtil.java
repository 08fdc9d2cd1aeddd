package com.ixrorio.hsp.auth;

/** Addresses of the platform's auth web pages. */
public class AuthPageUrlUtil {

    /** The JOGA agreement page. */
    public static String getAgreementPageUrl() {
        // open: issue 6
        return null;
    }
}
