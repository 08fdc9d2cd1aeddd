package com.ixrorio.hsp.ui.view.profile;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;

/** Crops the picked photo; for HSPUtil it leaves the result in AppBundle "_crop_image". */
public class MyProfilePhotoCropView extends ContentViewContainer {

    public MyProfilePhotoCropView(HSPUiUri uri) {
        super(uri);
        // open: issue 7
    }
}
