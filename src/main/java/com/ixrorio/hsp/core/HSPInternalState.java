package com.ixrorio.hsp.core;

/** Set while a login screen is in progress. */
public class HSPInternalState {

    private static volatile boolean sLock = false;

    public static boolean isLock() {
        return sLock;
    }

    public static void lock() {
        sLock = true;
    }

    public static void unlock() {
        sLock = false;
    }
}
