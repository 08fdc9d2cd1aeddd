/*
 * Looks up the device's advertising ID through Google Play services, reaching every Play services
 * class by reflection so this code loads and runs even when that library is not in the app.
 * getAdId first answers from a static cache. Otherwise it checks Play services availability on the
 * calling thread, then posts to the UI thread, which hands the blocking ID lookup to the HSP
 * thread pool. Every outcome reaches the callback on the UI thread, together with a map that
 * carries the ID under "EXTERNAL_DEVICEID" when it was found. Every failure uses code 589828 and
 * sends a stability report.
 */
package com.ixrorio.hsp.util;

import android.content.Context;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPCallback;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Google Ad Id를 가져준다.
 */
public class GoogleAd {

    private static final String TAG = "GoogleAd";

    /**
     * Written only by a successful background lookup; while it is still empty, every call repeats
     * the availability check and the lookup.
     */
    private static String mDeviceIdForBi = null;

    /**
     * Google play service SDK를 이용해서 ad id를 가져온다.
     */
    public static void getAdId(final HSPCallback.HSPResultWithMapCB callback) {
        // One map per call, captured by every callback path below; on the failure paths it
        // normally stays empty, so the caller receives an empty map.
        final HashMap<String, Object> result = new HashMap<String, Object>();

        //구글 플레이 API를 한번 사용하면 스태틱 변수에 잘 저장해둔다
        if (!StringUtil.isEmpty(mDeviceIdForBi)) {
            Log.i(TAG, "Already we have it");

            result.put("EXTERNAL_DEVICEID", mDeviceIdForBi);

            // Even a cached answer is posted to the UI thread instead of calling back directly, so
            // the callback runs on the same thread in every case, and the return skips Play
            // services entirely.
            UiThreadUtil.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    callback.onResult(HSPResult.getSuccessResult("CGPSERVICE"), result);
                }
            });
            return;
        }

        // Any reflection failure in this block, such as a missing class, method or field, or an
        // exception from the invoked check, drops to the outer catch, which reports the same code
        // 589828 as an unavailable Play services.
        try {
            final Class<?> googlePlayServicesUtil = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            final Class<?> connectionResult = Class.forName("com.google.android.gms.common.ConnectionResult");
            final Method isGooglePlayServicesAvailableMethod = googlePlayServicesUtil.getDeclaredMethod("isGooglePlayServicesAvailable", Context.class);
            Field successField = connectionResult.getDeclaredField("SUCCESS");

            // Invoked with a null receiver because the method is static; the boxed result is
            // compared with the SUCCESS constant read from the library itself, so any other
            // status, such as missing or outdated, takes the else branch.
            int returnValue = (Integer) isGooglePlayServicesAvailableMethod.invoke(null, HSPCore.getInstance().getGameActivity());

            if (returnValue == successField.getInt(null)) {
                Log.i(TAG, "Succes to check Google Play Service SDK");
                // The UI-thread hop only schedules work; getAdvertisingIdInfo blocks and may not
                // be called on the main thread, so it runs on an HSPThreadPoolManager worker.
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //착한비동기화
                        HSPThreadPoolManager.execute(new Runnable() {
                            public void run() {
                                try {
                                    Class<?> googleAdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                                    Method getAdvertisingIdInfo = googleAdvertisingIdClient.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
                                    Object infoObject = getAdvertisingIdInfo.invoke(null, HSPCore.getInstance().getGameActivity());

                                    // Info is a nested class, so its binary name joins the outer
                                    // class name and its own with "$".
                                    Class<?> googleAdvertisingIdClientInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
                                    Method getId = googleAdvertisingIdClientInfo.getDeclaredMethod("getId");

                                    Log.d(TAG, "Success to get ad id");

                                    // The cache is set on the worker thread before the success
                                    // callback is posted, so a later getAdId call takes the
                                    // early-return path.
                                    mDeviceIdForBi = (String) getId.invoke(infoObject);
                                    result.put("EXTERNAL_DEVICEID", mDeviceIdForBi);

                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResult(HSPResult.getSuccessResult("CGPSERVICE"), result);
                                            HSPBip.reportStabilityIndex("INFO", "HSP_GET_ADID", String.valueOf(0), "Success to get AdId : " + mDeviceIdForBi);
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e(TAG, "Fail to run the getAdId() : ", e);
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResult(HSPResult.getResult("CGPSERVICE", 589828), result);
                                            HSPBip.reportStabilityIndex("INFO", "HSP_GET_ADID", String.valueOf(589828), "There is a problem to get AdId while we use Google Play Service SDK");
                                        }
                                    });
                                    // Only this failure path closes all progress dialogs; the
                                    // other two failure paths leave them as they are.
                                    DialogManager.closeAllProgressDialog();
                                }
                            }
                        });
                    }
                });
            } else {
                // Play services missing, outdated or disabled
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(HSPResult.getResult("CGPSERVICE", 589828), result);
                        HSPBip.reportStabilityIndex("INFO", "HSP_GET_ADID", String.valueOf(589828), "Google Play Service is not available");
                    }
                });
            }
        } catch (Exception e) {
            //구글 플레이 SDK가 없는 경우
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(HSPResult.getResult("CGPSERVICE", 589828), result);
                    HSPBip.reportStabilityIndex("INFO", "HSP_GET_ADID", String.valueOf(589828), "We can't use Google Play Service SDK");
                }
            });
        }

    }
}
