/*
 * One static map shared by the whole process: a screen leaves a value under a key for another to
 * read, and it stays until removed.
 */
package com.ixrorio.hsp.ui;

import java.util.concurrent.ConcurrentHashMap;

/** Values handed between screens and HSPUtil; a null value clears the key. */
public final class AppBundle {

    /**
     * ConcurrentHashMap takes no null values, which is why setBundle turns a null value into a
     * removal; a null key throws NullPointerException.
     */
    private static final ConcurrentHashMap<String, Object> sBundle = new ConcurrentHashMap<String, Object>();

    private AppBundle() {
    }

    public static void setBundle(String key, Object value) {
        if (value == null) {
            sBundle.remove(key);
        } else {
            sBundle.put(key, value);
        }
    }

    public static Object getBundle(String key) {
        return sBundle.get(key);
    }

    public static void removeBundle(String key) {
        sBundle.remove(key);
    }
}
