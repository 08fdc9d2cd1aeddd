/*
 * Fetches one latitude/longitude fix and hands it to native code. updatLocation lists the enabled
 * providers, skipping passive, in the order network, then GPS, then the rest. It delivers a cached
 * fix from them if one is at most 60 s old; otherwise it registers this listener with all of them
 * on the main looper. The first onLocationChanged removes every registration and posts the
 * coordinates to the GL thread, while a disabled provider cancels the whole request and reports
 * that instead. initialize must run first, because the LocationManager it stores is what
 * updatLocation and the removal code use.
 */
package com.garnevo.marveltsumtsum;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.cocos2dx.cpp.AppActivity;

public class LocationManagerJniImpl implements LocationListener {
    static final String TAG = "LocationManagerJniImpl";

    // 緯度・経度取得をリクエストした数
    private int requestCount = 0;
    // 次に緯度経度取得をリクエストするまでのタイマー
    private Timer locationTimer = null;
    // 位置情報取得を行えるプロバイダーのリスト
    private List<String> sendEnableProviderList = new ArrayList<String>();
    // 位置情報取得を行えるプロバイダーのIndex
    private int sendEnableProviderIndex = 0;
    // 緯度・経度取得をリクエストした時間
    private Long sendLocationTime = 0L;
    // 緯度、経度を取得した後位置情報取得を行わない時間(ミリ秒)
    private static final int LOCATION_NEXT_SEND_TIME = 20000;
    // 位置情報の有効時間(ミリ秒)
    private static final int LOCATION_TIMEOUT_TIME = 60000;

    /**
     * Looked up once in initialize; while it is null, updatLocation reports failure and
     * removeUpdatLocation removes nothing.
     */
    private LocationManager _locationManager;
    private Activity _activity;

    /**
     * Stops the timer, discards its cancelled tasks and drops the reference; does nothing when no
     * timer is held.
     */
    public void cancelLocationTimer() {
        if(locationTimer != null) {
            locationTimer.cancel();
            locationTimer.purge();
            locationTimer = null;
        }
    }

    // 権限があるかチェック
    public boolean checkLocationPermission() {
        // Returns true if either location permission is granted, and otherwise asks for both.
        Log.d(TAG, "checkLocationPermission");
        boolean firstResult = (ContextCompat.checkSelfPermission(_activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
        boolean secondResult = (ContextCompat.checkSelfPermission(_activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED);
        boolean result = firstResult || secondResult;
        if(!result) {
            // The system dialog is shown with request code 1, but this call still returns false
            // whatever the user answers, so the caller must check again later.
            ActivityCompat.requestPermissions(_activity, new String[]{"android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"}, 1);
        }
        return result;
    }

    /**
     * The activity is replaced on every call, but the LocationManager is fetched only on the first
     * call, so later calls keep the first manager.
     */
    public void initialize(Activity activity)
    {
        Log.d(TAG, "initialize");
        _activity = activity;

        if (_locationManager == null) {
            _locationManager = (LocationManager)_activity.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public void locationChangeFinish(Location location) {
        // 終了処理
        // 緯度・経度取得時の処理を行う
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        // The callback is posted to the cocos2d-x GL thread rather than run on the main looper
        // thread that delivers location updates; latitude and longitude are copied into finals so
        // the Runnable can capture them.
        AppActivity.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LocationManagerJni.LocationManagerOnLocationChanged(latitude, longitude);
            }
        });
    }

    @Override
    public void onLocationChanged(final Location location) {
        Log.d(TAG, "onLocationChanged(" + location.getProvider() + ") 緯度=" + location.getLatitude() + " 経度=" + location.getLongitude());
        // Removing the registrations first stops later fixes from other providers from being
        // reported again for the same request.
        removeUpdatLocation();
        locationChangeFinish(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "onProviderDisabled " + provider);
        // Any single provider turning off ends the whole request, including registrations on
        // providers that are still enabled.
        removeUpdatLocation();
        AppActivity.getActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                LocationManagerJni.LocationManagerOnProviderDisabled();
            }
        });
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "onProviderEnabled " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "onStatusChanged " + provider);
    }

    /**
     * Calls removeUpdates once for each registration counted in requestCount, then clears the
     * count and the provider list so the next request starts empty.
     */
    public void removeUpdatLocation() {
        Log.d(TAG, "removeUpdatLocation");

        if(_locationManager != null) {
            for(int ii = 0; ii< requestCount; ii++) {
                _locationManager.removeUpdates(this);
            }
        }
        requestCount = 0;
        resetSendEnableProviderList();

    }

    // 位置情報の更新をリクエスト
    public boolean requestAllSendEnableLocation() {
        // Registers this listener on every listed provider with 0 ms and 0 m minimums. It returns
        // false for an empty list or when every request threw, and true if at least one
        // registration succeeded. For example, if network throws and GPS succeeds, isError is true
        // but requestCount grew by one, so the result is true.
        boolean isError = false;
        if(sendEnableProviderList.size() <= 0) {
            return false;
        }

        // Moving the index to the end makes requestSendEnableLocation treat the list as used up
        // after a bulk request.
        sendEnableProviderIndex = sendEnableProviderList.size();
        int oldRequestCount = requestCount;
        for(String targetProvider : sendEnableProviderList) {
            Log.d(TAG, "sendProvider : " + targetProvider);
            try {
                _locationManager.requestLocationUpdates(targetProvider,
                        0, 0, this, Looper.getMainLooper());
                sendLocationTime = new Date().getTime();
                requestCount++;
            } catch(Exception e) {
                isError = true;
            }
        }
        if(isError == true && oldRequestCount == requestCount) {
            return false;
        }
        return true;
    }

    /**
     * Registers only the provider at the current index, moving the index forward even if the
     * request throws, and returns false once every provider has been tried.
     */
    public boolean requestSendEnableLocation() {

        if(sendEnableProviderIndex >= sendEnableProviderList.size()) {
            return false;
        }

        String targetProvider = sendEnableProviderList.get(sendEnableProviderIndex);
        sendEnableProviderIndex++;
        Log.d(TAG, "sendProvider : " + targetProvider);
        try {
            _locationManager.requestLocationUpdates(targetProvider,
                    0, 0, this, Looper.getMainLooper());
            sendLocationTime = new Date().getTime();
            requestCount++;
        } catch(Exception e) {
            return true;
        }

        return true;
    }

    public void resetSendEnableProviderList() {
        // Does not touch requestCount, so registrations already made stay counted for
        // removeUpdatLocation.
        cancelLocationTimer();
        sendEnableProviderList.clear();
        sendEnableProviderIndex = 0;
    }

    // 最終位置情報を取得し、新しいものがなければ位置情報の更新をリクエストする
    public boolean updatLocation() {
        // Returns true when a cached fix was delivered or live updates were registered. The
        // failure callback is called directly on the current thread, unlike the success path,
        // which is posted to the GL thread.
        Log.d(TAG, "updatLocation");
        if(_locationManager != null) {
            String searchProvider = null;
            // Clears the old provider list but leaves earlier registrations in place; they stay
            // counted in requestCount.
            resetSendEnableProviderList();
            // searchProvider is null at this point, so this branch runs on every call.
            if(searchProvider == null || searchProvider.equals("passive") || !_locationManager.isProviderEnabled(searchProvider)) {
                // 有効な位置情報プロバイダを優先順に並べる
                String[] providerPriorityList = {
                        LocationManager.NETWORK_PROVIDER,
                        LocationManager.GPS_PROVIDER};
                List<String> enableProviderList = new ArrayList<String>();
                boolean hasEnabledProvider = false;

                // The passive provider is skipped and only enabled providers are kept;
                // hasEnabledProvider turns true when at least one is found.
                List<String> providers = _locationManager.getAllProviders();
                List<String> checkProviders = new ArrayList<String>();

                for(int ii=0; ii<providers.size();ii++) {
                    String currentProvider = providers.get(ii);
                    if(currentProvider.equals("passive")) {
                        continue;
                    }
                    if(_locationManager.isProviderEnabled(currentProvider)) {
                        checkProviders.add(currentProvider);
                        hasEnabledProvider = true;
                    }
                }

                if(hasEnabledProvider != true) {
                    // 位置情報プロバイダが有効になっていない場合は、失敗
                    LocationManagerJni.LocationManagerOnLocationFailed();
                    return false;
                }

                // Moves each priority provider found in checkProviders into the result in priority
                // order; for example, enabled [gps, network, fused] becomes [network, gps, fused].
                for(int ii=0; ii<providerPriorityList.length; ii++) {
                    for(int jj=0; jj<checkProviders.size(); jj++) {
                        if(providerPriorityList[ii].equals(checkProviders.get(jj))) {
                            enableProviderList.add(checkProviders.get(jj));
                            checkProviders.remove(jj);
                            break;
                        }
                    }
                }

                // Providers outside the priority list follow, in the order getAllProviders
                // returned them.
                if(checkProviders.size() > 0) {
                    enableProviderList.addAll(checkProviders);
                }

                if(enableProviderList.size() <= 0) {
                    LocationManagerJni.LocationManagerOnLocationFailed();
                    return false;
                }
                // searchProvider is only logged afterwards; requests go to every provider in
                // sendEnableProviderList.
                searchProvider = enableProviderList.get(0);
                sendEnableProviderList.addAll(enableProviderList);
            }
            Log.d(TAG, "searchProvider " + searchProvider);

            // Cached fixes are checked in priority order, and the first fresh one ends the call.
            for(String targetProvider : sendEnableProviderList) {
                Location lastKnownLocation = null;
                // Any exception is swallowed and that provider is treated as having no cached fix.
                try {
                    lastKnownLocation = _locationManager.getLastKnownLocation(targetProvider);
                } catch(Exception e) {
                }

                if(lastKnownLocation != null) {
                    // diffTime is the age of the fix in ms. A fix 30 s old gives 30000 and is
                    // used, while one 90 s old gives 90000 and is skipped; a timestamp equal to
                    // now or in the future gives 0 or less and is also skipped.
                    long diffTime = new Date().getTime() - lastKnownLocation.getTime();
                    Log.d(TAG, "lastKnownLocation " + targetProvider + " time = " + lastKnownLocation.getTime() + "  diffTime = " + diffTime +
                            " nowTime = " + (lastKnownLocation.getTime() + diffTime));
                    if(diffTime > 0L && diffTime <= LOCATION_TIMEOUT_TIME) {
                        // No updates are registered on this path, so requestCount stays 0.
                        locationChangeFinish(lastKnownLocation);
                        return true;
                    }
                }

            }

            if(requestAllSendEnableLocation() == false) {
                LocationManagerJni.LocationManagerOnLocationFailed();
                return false;
            }
            return true;
        }
        // Reached only when initialize has not supplied a LocationManager.
        LocationManagerJni.LocationManagerOnLocationFailed();
        return false;
    }
}
