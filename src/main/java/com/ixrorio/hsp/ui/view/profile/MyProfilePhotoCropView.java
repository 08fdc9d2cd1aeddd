/*
 * Builds a screen from the photo named by the uri's "imageUri": the centre square of the image,
 * downscaled when large, over OK and Cancel buttons. Both buttons close the screen, and OK first
 * stores the cropped Bitmap for HSPUtil when AppBundle holds "_util_call". A photo that fails to
 * load leaves mCropped null, and onResume then closes the screen.
 */
package com.ixrorio.hsp.ui.view.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.io.InputStream;

/**
 * Crops the picked photo (the uri's "imageUri") to its centre square; on OK, for HSPUtil
 * ("_util_call"), it leaves the result in AppBundle "_crop_image".
 */
public class MyProfilePhotoCropView extends ContentViewContainer {

    private static final String TAG = "MyProfilePhotoCropView";
    public static final String IMAGE_URI_PARAM = "imageUri";
    /**
     * Cropped squares larger than this are scaled down to MAX_SIDE by MAX_SIDE pixels.
     */
    private static final int MAX_SIDE = 480;

    /**
     * Null when the photo could not be read or decoded.
     */
    private Bitmap mCropped;

    public MyProfilePhotoCropView(HSPUiUri uri) {
        super(uri);
        Context context = ResourceUtil.getActivity();
        try {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri.getParameter(IMAGE_URI_PARAM)));
            // decodeStream returns null for data that is not an image, and the getWidth call below
            // then throws into the catch.
            Bitmap photo = BitmapFactory.decodeStream(in);
            in.close();
            int side = Math.min(photo.getWidth(), photo.getHeight());
            // Example: 1200x800 gives side 800 and offsets (200, 0); 800 is over 480, so the
            // square becomes 480x480.
            mCropped = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
            if (side > MAX_SIDE) {
                mCropped = Bitmap.createScaledBitmap(mCropped, MAX_SIDE, MAX_SIDE, true);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read the photo " + uri, e);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(context);
        // With a failed load this sets a null bitmap and the image stays empty.
        image.setImageBitmap(mCropped);
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button ok = new Button(context);
        ok.setTag("button_crop_ok");
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without "_util_call", OK only closes the screen.
                if (AppBundle.getBundle("_util_call") != null) {
                    AppBundle.setBundle("_crop_image", mCropped);
                }
                closeView();
            }
        });
        layout.addView(ok);
        Button cancel = new Button(context);
        cancel.setTag("button_crop_cancel");
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });
        layout.addView(cancel);
        setView(layout);
    }

    /** A photo that cannot be read closes the screen as soon as it shows. */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCropped == null) {
            closeView();
        }
    }
}
