/*
 * Times named steps: the start call records the elapsed-realtime clock under a name, and the end
 * call removes that entry and logs the difference in milliseconds.
 */
package com.ixrorio.hsp.debug;

import android.os.SystemClock;

import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Measures and logs how long a named step takes. */
public class ProfilingManager {

    private static final String TAG = "ProfilingManager";
    private static final Map<String, Long> sStarts = new HashMap<String, Long>();

    public static synchronized void startTimeMeasure(String name) {
        sStarts.put(name, SystemClock.elapsedRealtime());
    }

    public static synchronized void endTimeMeasure(String name) {
        // An end with no matching start, or a second end, logs nothing. Starting the same name
        // again overwrites its earlier start.
        Long start = sStarts.remove(name);
        if (start != null) {
            Log.d(TAG, name + " : " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
