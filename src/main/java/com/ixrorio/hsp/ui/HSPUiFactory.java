package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/** Screen names registered with the class that builds them and their default parameters. */
public class HSPUiFactory {

    private static final Map<String, String[]> sRegistry = new HashMap<String, String[]>();

    public static void registerUiUri(String name, String className) {
        registerUiUri(name, className, null);
    }

    /** Registering a name again replaces it. defaults: "k=v&k=v". */
    public static void registerUiUri(String name, String className, String defaults) {
        synchronized (sRegistry) {
            sRegistry.put(name, new String[] { className, defaults });
        }
    }

    /** A new uri for the name with its defaults, or null for an unknown name. */
    public static HSPUiUri getUiUri(String name) {
        String[] entry;
        synchronized (sRegistry) {
            entry = sRegistry.get(name);
        }
        return entry == null ? null : new HSPUiUri(name, entry[0], entry[1]);
    }
}
