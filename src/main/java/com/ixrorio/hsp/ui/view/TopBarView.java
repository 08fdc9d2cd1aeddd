package com.ixrorio.hsp.ui.view;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;

/** The title bar (back and close) shown over screens that ask for "_topbarShow". */
public class TopBarView extends ContentViewContainer {

    public TopBarView(HSPUiUri uri) {
        super(uri);
        // open: issue 7
    }
}
