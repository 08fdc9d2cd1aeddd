package com.ixrorio.hsp.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

import java.util.List;
import java.util.Map;

/** The SDK's push side: where a push goes when it arrives, and the push subscription. */
public class HSPPushManager {

    public enum PushType {
        TCPush_GCM,
        TCPush_TENCENT
    }

    /** The game's listener of pushes that arrive while the game is shown. */
    public interface HSPPushNotificationListener {
        void onPushNotification(Map<String, Object> pushData);
    }

    private static final String TAG = "HSPPushManager";
    private static final HSPPushManager sInstance = new HSPPushManager();

    private volatile HSPPushNotificationListener mListener;

    private HSPPushManager() {
    }

    public static HSPPushManager getInstance() {
        return sInstance;
    }

    /** Whether this app's process is in the foreground. */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }

    /** Hands a push that arrived while the game is shown to the game's push listener. */
    public void notifyPushNotificationEvent(final Map<String, Object> pushData) {
        final HSPPushNotificationListener listener = mListener;
        if (listener == null) {
            Log.i(TAG, "no push listener: " + pushData);
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPushNotification(pushData);
            }
        });
    }

    public void setPushNotificationListener(HSPPushNotificationListener listener) {
        mListener = listener;
    }

    /** Requests the push subscription (after a login); false when it could not be requested. */
    public boolean requestSubscription(Context context) {
        try {
            return PushBroker.getInstance().requestSubscription(context);
        } catch (RuntimeException e) {
            Log.w(TAG, "requestSubscription failed: " + e.getMessage());
            return false;
        }
    }

    /** The intent a push notification opens: the app's launch intent. */
    public Intent getLaunchIntentForPush(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
