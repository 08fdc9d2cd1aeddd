package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.util.Log;

/** Takes the outcome of a login screen for the login waiting on it. */
public class HSPSilosService {

    private static final String TAG = "HSPSilosService";

    private static HSPCore.HSPLoginCB sWaiting;

    /** The login (or mapping) that waits for a login screen's outcome; replaces an earlier one. */
    public static synchronized void waitForLoginResult(HSPCore.HSPLoginCB callback) {
        sWaiting = callback;
    }

    /** null: no result yet (still processing). The first result goes to the waiting login. */
    public static void setLoginResult(HSPResult result) {
        if (result == null) {
            return;
        }
        HSPCore.HSPLoginCB callback;
        synchronized (HSPSilosService.class) {
            callback = sWaiting;
            sWaiting = null;
        }
        Log.d(TAG, "setLoginResult " + result + (callback == null ? " (no login waits)" : ""));
        if (callback != null) {
            callback.onLogin(result, false);
        }
    }
}
