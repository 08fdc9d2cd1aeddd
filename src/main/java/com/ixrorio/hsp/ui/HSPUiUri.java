/*
 * Holds a screen's name and class together with string parameters that can be changed. The
 * parameters are parsed once from a "k=v&k=v" defaults string and read or set under the object's
 * lock.
 */
package com.ixrorio.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/** A screen to launch: its name, the class that builds it, and its parameters. */
public class HSPUiUri {

    private final String mName;
    private final String mClassName;
    /**
     * Insertion order is kept, so toString lists parameters in the order they came.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    /** defaults: "k=v&k=v" (may be null). */
    HSPUiUri(String name, String className, String defaults) {
        mName = name;
        mClassName = className;
        if (defaults != null) {
            for (String pair : defaults.split("&")) {
                // Example: "a=1&b&=x&c=d=e" gives a="1", b="", c="d=e" (split at the first '=').
                // "=x" is skipped because eq is 0, empty pairs from "&&" are skipped, and a
                // repeated key keeps its last value.
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    mParams.put(pair.substring(0, eq), pair.substring(eq + 1));
                } else if (pair.length() > 0) {
                    mParams.put(pair, "");
                }
            }
        }
    }

    public String getName() {
        return mName;
    }

    public String getClassName() {
        return mClassName;
    }

    public synchronized String getParameter(String key) {
        return mParams.get(key);
    }

    public synchronized void setParameter(String key, String value) {
        mParams.put(key, value);
    }

    @Override
    public synchronized String toString() {
        return "HSPUiUri [name=" + mName + ", class=" + mClassName + ", params=" + mParams + "]";
    }
}
