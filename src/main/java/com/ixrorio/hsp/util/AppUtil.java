/*
 * Returns the application's label from the package manager as a string.
 */
package com.ixrorio.hsp.util;

import android.content.Context;

public class AppUtil {

    /** The application's label. */
    public static String getDefaultAppName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }
}
