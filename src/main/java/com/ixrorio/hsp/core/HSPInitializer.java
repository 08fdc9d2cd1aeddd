package com.ixrorio.hsp.core;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.ViewInitializer;

/** The setup that needs launching data; HSPLaunchingService runs it once after the first load. */
public class HSPInitializer {

    public static void lncInitialize() {
        ViewInitializer.initialize(ResourceUtil.getContext());
    }
}
