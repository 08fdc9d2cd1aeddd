package com.ixrorio.hsp.core;

public class HSPVersion {

    private static final String HSP_VERSION = "1";
    private static final String HSP_PLATFORM_VERSION = "1.0.0";

    /** The SDK's major version. */
    public static String getHSPVersion() {
        return HSP_VERSION;
    }

    /** Sent to the launching server as platformSdkVersion. */
    public static String getHSPPlatformVersion() {
        return HSP_PLATFORM_VERSION;
    }
}
