/*
 * Opens the gallery once, when the screen first resumes, and waits for the result that
 * HSPUiLauncher passes to the top screen. A picked image launches the
 * "profile.myprofile.photocrop" screen with "_closecurrentview", so the crop screen replaces this
 * one. A cancelled pick, an empty result or a failed gallery start closes this screen.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.app.Activity;
import android.content.Intent;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/** Picks a photo from the gallery, then opens the crop screen in its place; a cancelled pick closes it. */
public class MyProfilePhotoPickView extends ContentViewContainer {

    private static final String TAG = "MyProfilePhotoPickView";
    public static final int REQUEST_PICK_PHOTO = 0x4850;

    /**
     * Guards against reopening the gallery when the activity resumes after the pick.
     */
    private boolean mPickStarted;

    public MyProfilePhotoPickView(HSPUiUri uri) {
        super(uri);
    }

    /** The gallery opens when the screen first shows. */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mPickStarted) {
            mPickStarted = true;
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType("image/*");
            try {
                // This throws into the catch when no activity can handle ACTION_PICK for images.
                ResourceUtil.getActivity().startActivityForResult(pick, REQUEST_PICK_PHOTO);
            } catch (Exception e) {
                Log.e(TAG, "no gallery", e);
                closeView();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the base class alone.
        if (requestCode != REQUEST_PICK_PHOTO) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            HSPUiUri crop = HSPUiFactory.getUiUri("profile.myprofile.photocrop");
            crop.setParameter(MyProfilePhotoCropView.IMAGE_URI_PARAM, data.getData().toString());
            // The crop screen replaces this one on the stack instead of stacking over it.
            crop.setParameter("_closecurrentview", "true");
            HSPUiLauncher.getInstance().launch(crop);
        } else {
            closeView();
        }
    }
}
