/*
 * Stand-in for the Toast Cloud push SDK client (com.pridalio.android.pushsdk.PushSdk). register and
 * query keep each (appKey, userId)'s agreement flags in memory and answer them on a background
 * thread; a missing app key answers 5 (invalid parameters). GcmListener is a Service whose started
 * intent is delivered to onMessageReceived.
 */
package com.pridalio.android.pushsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushSdk {

    public static final int SUCCESS = 0;
    public static final int INVALID_PARAMETERS = 5;

    public interface OnQuery {
        @SuppressWarnings("rawtypes")
        void fire(int resultCode, Map result);
    }

    public interface OnRegister {
        void fire(int resultCode);
    }

    /** A push arriving: the service started with the message's extras (and "from"). */
    public abstract static class GcmListener extends Service {

        public void onMessageReceived(String from, Bundle data) {
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (intent != null) {
                Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                onMessageReceived(data.getString("from"), data);
            }
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private static final Map<String, Map<String, Object>> sAgreements = new HashMap<String, Map<String, Object>>();
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private static String key(String appKey, String userId) {
        return appKey + "/" + userId;
    }

    public static void register(final String appKey, final String userId, final OnRegister callback,
            final HashMap<String, Object> options) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (appKey == null || appKey.length() == 0) {
                    callback.fire(INVALID_PARAMETERS);
                    return;
                }
                Map<String, Object> flags = new HashMap<String, Object>();
                flags.put("isNotificationAgreement", flag(options, "isNotificationAgreement"));
                flags.put("isAdAgreement", flag(options, "isAdAgreement"));
                flags.put("isNightAdAgreement", flag(options, "isNightAdAgreement"));
                synchronized (sAgreements) {
                    sAgreements.put(key(appKey, userId), flags);
                }
                callback.fire(SUCCESS);
            }
        });
    }

    public static void query(final String appKey, final String userId, final OnQuery callback,
            final HashMap<String, Object> options) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (appKey == null || appKey.length() == 0) {
                    callback.fire(INVALID_PARAMETERS, null);
                    return;
                }
                Map<String, Object> result = new HashMap<String, Object>();
                synchronized (sAgreements) {
                    Map<String, Object> flags = sAgreements.get(key(appKey, userId));
                    result.put("isAdAgreement", flags != null ? flags.get("isAdAgreement") : Boolean.FALSE);
                    result.put("isNightAdAgreement", flags != null ? flags.get("isNightAdAgreement") : Boolean.FALSE);
                    result.put("isNotificationAgreement", flags != null ? flags.get("isNotificationAgreement") : Boolean.FALSE);
                }
                callback.fire(SUCCESS, result);
            }
        });
    }

    private static Boolean flag(Map<String, Object> options, String name) {
        Object value = options != null ? options.get(name) : null;
        return value instanceof Boolean ? (Boolean) value : Boolean.FALSE;
    }
}
