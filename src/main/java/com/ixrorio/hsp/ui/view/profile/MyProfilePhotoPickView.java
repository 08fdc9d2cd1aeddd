package com.ixrorio.hsp.ui.view.profile;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;

/** Picks a photo from the gallery, then opens the crop screen. */
public class MyProfilePhotoPickView extends ContentViewContainer {

    public MyProfilePhotoPickView(HSPUiUri uri) {
        super(uri);
        // open: issue 7
    }
}
