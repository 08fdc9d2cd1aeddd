package com.ixrorio.hsp.ui.view;

import android.graphics.Color;

import com.ixrorio.hsp.ui.HSPUiUri;

/** The title bar of Toast games. */
public class TopBarViewToast extends TopBarView {

    public TopBarViewToast(HSPUiUri uri) {
        super(uri);
        getView().setBackgroundColor(Color.rgb(0xE8, 0x3C, 0x3C));
    }
}
