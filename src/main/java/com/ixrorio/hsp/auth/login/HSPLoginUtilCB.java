package com.ixrorio.hsp.auth.login;

import org.json.JSONObject;

/** What HSPLoginUtil does when a token login fails (json: the REDIRECT answer, or null). */
public class HSPLoginUtilCB {

    public HSPLoginUtilCB() {
    }

    public void onProcessError(JSONObject json) {
        // open: issue 6
    }
}
