package com.ixrorio.hsp.auth.lnc;

import java.util.Map;

/** Reads the cached launching (LNC) data that HSPLaunchingService loaded. */
public class LncInfoManager {

    /** The launching data, or null when it is not loaded. */
    public static Map<String, Object> getLaunchingInfoMap() {
        return HSPLaunchingService.getLaunchingInfoMap();
    }

    public static int getState() {
        // open: issue 5
        return 0;
    }

    public static int getMaxRankingSize() {
        // open: issue 5
        return 0;
    }

    /** Server addresses by name (LOGIN, SILOS, IMAGE, ...). */
    public static Map<String, Object> getServerInfoMap() {
        // open: issue 5
        return null;
    }

    /** The launching server's time; 0 when unknown. */
    public static long getCurrentTime() {
        // open: issue 5
        return 0L;
    }

    public static LncIdpInfo getIdpInfo(String idp) {
        // open: issue 5
        return null;
    }

    /** Login web addresses ("toastLoginUrl"). */
    public static Map<String, Object> getLoginUrlMap() {
        // open: issue 5
        return null;
    }

    public static String getIdpClientId() {
        // open: issue 5
        return "";
    }

    public static String getReAuthUrl() {
        // open: issue 5
        return "";
    }

    public static String getCheckAuthUrl() {
        // open: issue 5
        return null;
    }

    public static String getToastCloudPushAppKey() {
        // open: issue 5
        return null;
    }

    public static boolean isToastGame() {
        // open: issue 5
        return false;
    }
}
