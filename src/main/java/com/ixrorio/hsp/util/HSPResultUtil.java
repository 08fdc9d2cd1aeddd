package com.ixrorio.hsp.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;

public class HSPResultUtil {

    /** Shows the result's error in an alert over the game activity; the button calls the listener. */
    public static void showErrorAlertDialog(HSPResult result, DialogInterface.OnClickListener listener) {
        String detail = result.getDetail();
        AlertDialog.Builder builder = new AlertDialog.Builder(ResourceUtil.getActivity());
        builder.setMessage((detail == null || detail.length() == 0 ? result.getDomain() : detail) + " (" + result.getCode() + ")");
        builder.setPositiveButton(android.R.string.ok, listener);
        // the callers go on only through the listener
        builder.setCancelable(false);
        DialogManager.showAlertDialog(builder);
    }
}
