/*
 * Opens a URL in whatever app handles a view intent, and logs instead of throwing when no app can.
 */
package com.pridalio.android.analytics.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class WebUtil {

    private static final String TAG = "WebUtil";

    /**
     * Opens the url in the browser (or whatever app handles it).
     */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Tracer.error(TAG, "no activity for " + url);
        }
    }
}
