/*
 * A single shared instance builds one push notification at a time. Callers fill the public fields,
 * set the intent and call build, which reads them into a Notification. The fields persist between
 * pushes, so calling clearInputContent before filling the next push keeps the last push's values
 * out of it. build downloads up to three pictures over HTTP in turn and blocks the calling thread
 * until each returns. On Android O and later it registers the notification channel first.
 */
package com.ixrorio.hsp.push.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.StringUtil;

/** Builds the system notification of a push (title, message, sound, colours, pictures). */
public class TCNotificationUtil {

    /**
     * The same id registers the channel and builds the notification on O and later, so the two
     * must match.
     */
    private static final String CHANNEL_ID = "hsp.push";

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static TCNotificationUtil sInstance;

    /**
     * Read by build. A null or empty one is simply left off the notification, except the sound,
     * which falls back to the default sound.
     */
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
        // Keeps the application context so the long-lived singleton holds no activity; only the
        // first caller's context is used.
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

    /**
     * The notification of the fields set: it opens the notification intent; colours are "#RRGGBB";
     * the sound is "default" or a raw resource's name; pictures are downloaded from their URLs.
     */
    public Notification build() {
        Notification.Builder builder;
        // Channels exist only from API 26. Creating a channel with an existing id updates it and
        // does not add a second one, so build can do it every time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, AppUtil.getDefaultAppName(mContext),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        // Starts with the app's icon as the small icon, which a downloaded small icon later
        // replaces on M and later; auto-cancel removes the notification when it is tapped.
        builder.setSmallIcon(mContext.getApplicationInfo().icon)
                .setContentTitle(colored(mTitle, mTitleColor))
                .setContentText(colored(mMessage, mMessageColor))
                .setSubText(mSmall_icon_label)
                .setAutoCancel(true);
        if (mNotificationIntent != null) {
            // With request code 0 and FLAG_UPDATE_CURRENT, each build reuses one PendingIntent and
            // replaces its extras with the newest intent's.
            builder.setContentIntent(PendingIntent.getActivity(mContext, 0, mNotificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (!StringUtil.isEmpty(mBackgoundColor)) {
            // A malformed colour string makes parseColor throw IllegalArgumentException out of
            // build; the same holds for the title and message colours.
            builder.setColor(Color.parseColor(mBackgoundColor));
        }
        if (StringUtil.isEmpty(mSoundFilename) || "default".equals(mSoundFilename)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else {
            builder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/" + mSoundFilename));
        }
        Bitmap largeIcon = download(mLargeIcon_url);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        Bitmap smallIcon = download(mSmall_icon_url);
        // Icon.createWithBitmap exists only from API 23, so older devices keep the app icon.
        if (smallIcon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setSmallIcon(Icon.createWithBitmap(smallIcon));
        }
        Bitmap bigPicture = download(mBig_picture_url);
        if (bigPicture != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPicture));
        }
        return builder.build();
    }

    /**
     * Returns the text unchanged when it or the colour is empty; otherwise colours the whole text,
     * so "#FF0000" turns the full title red.
     */
    private static CharSequence colored(String text, String color) {
        if (StringUtil.isEmpty(text) || StringUtil.isEmpty(color)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Returns null for an empty URL, no result, or content that is not a Bitmap, and build then
     * skips that picture.
     */
    private static Bitmap download(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        HttpUtil.HttpResult result = HttpUtil.queryRESTUrlWithGET(url, HttpUtil.ResponseType.BITMAP);
        return result != null && result.getContent() instanceof Bitmap ? (Bitmap) result.getContent() : null;
    }
}
