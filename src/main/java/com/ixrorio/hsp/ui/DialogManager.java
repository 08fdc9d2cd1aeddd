/*
 * Holds the SDK's dialogs in static state: a list of progress spinners, which
 * closeAllProgressDialog dismisses together, and one alert slot, which each showAlertDialog
 * replaces. Every body is posted to the UI thread, so that state is touched only there, and show
 * and close calls run in the order they were posted.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import java.util.ArrayList;

/** The SDK's progress spinners and alerts over the game activity; every call runs on the UI thread. */
public class DialogManager {

    /**
     * Spinners stack: two showProgressDialog calls show two spinners, and both stay until
     * closeAllProgressDialog, since none can be closed alone.
     */
    private static final ArrayList<Dialog> sProgressDialogs = new ArrayList<Dialog>();
    private static AlertDialog sAlertDialog;

    public static void showProgressDialog() {
        showProgressDialog(false);
    }

    public static void showProgressDialog(final boolean cancelable) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ResourceUtil.getActivity();
                // With no activity, or a finishing one, nothing is shown or recorded.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                ProgressDialog dialog = new ProgressDialog(activity);
                // A cancelable spinner closed by the user stays in the list, and dismissing it
                // again later does no harm.
                dialog.setCancelable(cancelable);
                dialog.show();
                sProgressDialogs.add(dialog);
            }
        });
    }

    public static void closeAllProgressDialog() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Dialog dialog : sProgressDialogs) {
                    dialog.dismiss();
                }
                sProgressDialogs.clear();
            }
        });
    }

    /** Shows the alert and keeps it for closeAlertDialog. */
    public static void showAlertDialog(final AlertDialog.Builder builder) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the slot, so an earlier alert still on screen is no longer held, and
                // closeAlertDialog closes only the newest.
                sAlertDialog = builder.show();
            }
        });
    }

    public static void closeAlertDialog() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sAlertDialog != null) {
                    sAlertDialog.dismiss();
                    sAlertDialog = null;
                }
            }
        });
    }
}
