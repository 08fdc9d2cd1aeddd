package com.ixrorio.hsp.ui.view;

import com.ixrorio.hsp.ui.HSPUiUri;

/** The title bar of Toast games. */
public class TopBarViewToast extends TopBarView {

    public TopBarViewToast(HSPUiUri uri) {
        super(uri);
        // open: issue 7
    }
}
