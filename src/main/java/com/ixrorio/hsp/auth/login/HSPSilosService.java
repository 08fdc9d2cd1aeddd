package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;

/** Takes the outcome of a login screen for the login waiting on it. */
public class HSPSilosService {

    /** null: no result yet (still processing). */
    public static void setLoginResult(HSPResult result) {
        // open: issue 6
    }
}
