package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;

/** Shows the launching data's notices. */
public class LncNoticeManager {

    public void showLncNoticeDialog(Activity activity) {
        // open: issue 5
    }
}
