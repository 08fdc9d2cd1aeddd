/*
 * Holds a shared static list of view names; clearing it takes the class lock.
 */
package com.ixrorio.hsp.ui.view;

import java.util.ArrayList;
import java.util.List;

/** The lists of views ViewInitializer registers. */
public class ViewListManager {

    private static final List<String> sViewList = new ArrayList<String>();

    public static synchronized void clearViewList() {
        sViewList.clear();
    }
}
