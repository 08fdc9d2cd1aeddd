package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;

/** Acts on the launching state (maintenance, update, blocked device): shows its dialog. */
public class LncStateManager {

    /** Whether the game may go on. */
    public boolean checkLncState(Activity activity) {
        // open: issue 5
        return false;
    }
}
