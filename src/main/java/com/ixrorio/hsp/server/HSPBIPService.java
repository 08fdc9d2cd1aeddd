package com.ixrorio.hsp.server;

import com.ixrorio.hsp.core.HSPUiHttpResHandler;

import java.util.Map;

/** Requests to the BIP (game indicator, stability, RTA) servers. */
public class HSPBIPService {

    /** Reports the game server connection (RTA_BIP). */
    public static void requestRTAInfo(HSPUiHttpResHandler handler) {
        // open: issue 5
    }

    public static void requestGameMetaInfo(String type, Map<String, String> data, HSPUiHttpResHandler handler) {
        // open: issue 5
    }

    /** Reports the login inflow step (STABILITY_BIP). */
    public static void requestStabilityInfo(int loginStep, HSPUiHttpResHandler handler) {
        // open: issue 5
    }

    public static void requestGameLogData(String logType, Map<String, String> logData) {
        // open: issue 5
    }
}
