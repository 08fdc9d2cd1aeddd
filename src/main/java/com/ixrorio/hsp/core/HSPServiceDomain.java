package com.ixrorio.hsp.core;

/** Which service domain the game belongs to. */
public class HSPServiceDomain {

    public static class HSPServiceDomainPermission {

        /** Whether the domain forces Nelo BI logs. */
        public static boolean sendNeloBi() {
            // open: issue 5
            return false;
        }
    }

    public static String getServiceDomain() {
        // open: issue 5
        return "";
    }

    public static boolean isToastGame() {
        // open: issue 5
        return false;
    }

    public static boolean isIxrorio() {
        // open: issue 5
        return false;
    }

    public static boolean isNeGame() {
        // open: issue 5
        return false;
    }

    /** Whether the current login's IdP is idp. */
    public static boolean isIdpLogin(String idp) {
        // open: issue 5
        return false;
    }
}
