package com.ixrorio.hsp.ui;

/** The SDK's progress spinners and alerts over the game activity. */
public class DialogManager {

    public static void showProgressDialog() {
        showProgressDialog(false);
    }

    public static void showProgressDialog(boolean cancelable) {
        // open: issue 7
    }

    public static void closeAllProgressDialog() {
        // open: issue 7
    }

    public static void closeAlertDialog() {
        // open: issue 7
    }
}
