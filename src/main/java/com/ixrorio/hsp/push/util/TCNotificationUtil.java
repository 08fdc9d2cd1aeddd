package com.ixrorio.hsp.push.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/** Builds the system notification of a push (title, message, sound, colours, pictures). */
public class TCNotificationUtil {

    private static TCNotificationUtil sInstance;

    public String mTitle;
    public String mMessage;
    public String mSoundFilename;
    public String mTitleColor;
    public String mMessageColor;
    public String mBackgoundColor;
    public String mLargeIcon_url;
    public String mSmall_icon_label;
    public String mSmall_icon_url;
    public String mBig_picture_url;

    private final Context mContext;
    private Intent mNotificationIntent;

    private TCNotificationUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TCNotificationUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TCNotificationUtil(context);
        }
        return sInstance;
    }

    /** Clears every field, so nothing carries over from the previous push. */
    public void clearInputContent() {
        mTitle = null;
        mMessage = null;
        mSoundFilename = null;
        mTitleColor = null;
        mMessageColor = null;
        mBackgoundColor = null;
        mLargeIcon_url = null;
        mSmall_icon_label = null;
        mSmall_icon_url = null;
        mBig_picture_url = null;
        mNotificationIntent = null;
    }

    public void setNotificationIntent(Intent intent) {
        mNotificationIntent = intent;
    }

    public Notification build() {
        // open: issue 8
        return null;
    }
}
