/*
 * Forwards to android.util.Log behind one process-wide minimum level, adding a "[HSP] " prefix to
 * each non-null message. Every level method asks isLoggable, which compares only the level with
 * the static threshold, ignoring the tag and Android's own log settings. It then returns the
 * android.util.Log result, or -1 when the message is filtered.
 */
package com.ixrorio.hsp.util;

public class Log {
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int ASSERT = android.util.Log.ASSERT;
    /**
     * Starts at ERROR, so until setLoggingLevel lowers it only e() output is written; for example,
     * setting DEBUG lets d, i, w and e through but still drops v.
     */
    private static int mLoggingLevel = android.util.Log.ERROR;

    private Log() {
    }

    public static int d(String tag, String msg) {
        if (isLoggable(tag, android.util.Log.DEBUG)) {
            if (msg != null) {
                // A null message is passed on unprefixed.
                msg = "[HSP] " + msg;
            }
            return android.util.Log.d(tag, msg);
        }
        return -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, android.util.Log.DEBUG)) {
            if (msg != null) {
                msg = "[HSP] " + msg;
            }
            return android.util.Log.d(tag, msg, tr);
        }
        return -1;
    }

    public static int e(String tag, String msg) {
        // Attaches a new Throwable, so every two-argument error log also prints the stack trace of
        // its caller.
        return Log.e(tag, msg, new Throwable());
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, android.util.Log.ERROR)) {
            if (msg != null) {
                msg = "[HSP] " + msg;
            }
            return android.util.Log.e(tag, msg, tr);
        }
        return -1;
    }

    public static int i(String tag, String msg) {
        if (isLoggable(tag, android.util.Log.INFO)) {
            if (msg != null) {
                msg = "[HSP] " + msg;
            }
            return android.util.Log.i(tag, msg);
        }
        return -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, android.util.Log.INFO)) {
            if (msg != null) {
                msg = "[HSP] " + msg;
            }
            return android.util.Log.i(tag, msg, tr);
        }
        return -1;
    }

    public static boolean isLoggable(String tag, int level) {
        // Example: with the threshold at WARN (5), a DEBUG (3) call gives false and an ERROR (6)
        // call gives true.
        return level >= mLoggingLevel;
    }

    public static void setLoggingLevel(int level) {
        mLoggingLevel = level;
    }

    public static int v(String tag, String msg) {
        if (isLoggable(tag, android.util.Log.VERBOSE)) {
            if (msg != null) {
                msg = "[HSP] " + msg;
            }
            return android.util.Log.v(tag, msg);
        }
        return -1;
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, android.util.Log.VERBOSE)) {
            if (msg != null) {
                msg = "[HSP] " + msg;
            }
            return android.util.Log.v(tag, msg, tr);
        }
        return -1;
    }

    public static int w(String tag, String msg) {
        if (isLoggable(tag, android.util.Log.WARN)) {
            if (msg != null) {
                msg = "[HSP] " + msg;
            }
            return android.util.Log.w(tag, msg);
        }
        return -1;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, android.util.Log.WARN)) {
            if (msg != null) {
                msg = "[HSP] " + msg;
            }
            return android.util.Log.w(tag, msg, tr);
        }
        return -1;
    }

    public static int w(String tag, Throwable tr) {
        if (isLoggable(tag, android.util.Log.WARN)) {
            // No prefix here, as there is no message text.
            return android.util.Log.w(tag, tr);
        }
        return -1;
    }
}
