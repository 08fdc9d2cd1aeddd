package com.ixrorio.hsp.util;

public class AES128 {

    /** AES-128 with a key derived from the seed; one line of text out. */
    public static String encrypt(String seed, String clearText) throws Exception {
        // open: issue 5
        return null;
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        // open: issue 5
        return null;
    }
}
