package com.ixrorio.hsp.ui.view;

/** The lists of views ViewInitializer registers. */
public class ViewListManager {

    public static void clearViewList() {
        // open: issue 7
    }
}
