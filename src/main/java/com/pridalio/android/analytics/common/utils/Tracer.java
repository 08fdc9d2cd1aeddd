package com.pridalio.android.analytics.common.utils;

import android.util.Log;

/**
 * The SDK's logger over android.util.Log. A null message is logged as "null".
 */
public class Tracer {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void notice(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
