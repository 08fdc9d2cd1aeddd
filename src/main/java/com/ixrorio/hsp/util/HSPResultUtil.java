package com.ixrorio.hsp.util;

import android.content.DialogInterface;

import com.ixrorio.hsp.HSPResult;

public class HSPResultUtil {

    /** Shows the result's error in an alert over the game activity; the button calls the listener. */
    public static void showErrorAlertDialog(HSPResult result, DialogInterface.OnClickListener listener) {
        // open: issue 7
    }
}
