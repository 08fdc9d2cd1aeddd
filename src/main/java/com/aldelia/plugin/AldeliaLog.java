/*
 * Static wrappers that pass tag, message and exception straight to Android's Log.
 */
package com.aldelia.plugin;

import android.util.Log;

public class AldeliaLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
