/*
 * Exposes the GameAnalytics SDK to native code as static calls, turning the SDK's integer status
 * into true only when it equals RESULT_SUCCESS. initAnalytics passes the SDK the activity from
 * AppActivity.getActivity() together with three ids. Currency tracing is split by kind: the Dia
 * methods pass ITEM_TYPE_1 and the Asset methods ITEM_TYPE_2, and acquisition and consumption go
 * to separate SDK calls.
 */
package com.garnevo.marveltsumtsum;

import com.pridalio.android.analytics.GameAnalytics;

import org.cocos2dx.cpp.AppActivity;

public class AnalyticsJniUtil {


    /**
     * Implemented in native code; nothing in this class calls it.
     */
    public static native void initAnalyticsNative();
    public static void initAnalytics(String humanId, String authId, String humanAuthId) {
        GameAnalytics.initializeSdk(AppActivity.getActivity(), humanId, authId, humanAuthId, true);
    }

    public static boolean setUserId(String humanId) {
        int result = GameAnalytics.setUserId(humanId, false);
        return (result == RESULT_SUCCESS);
    }

    public static boolean traceCustomEvent(String action, String category, String eventName, String label, double value, int count){
        int code = GameAnalytics.traceEvent(action, category, eventName, label, value, count);
        return (code == RESULT_SUCCESS);
    }

    /**
     * Unlike the other trace methods, this one returns the SDK's raw status code, so callers must
     * compare it with RESULT_SUCCESS themselves.
     */
    public static int tracePurchase(String productId, float price, float tax, String currency, int count) {
        return GameAnalytics.tracePurchase(productId, price, tax, currency, count);
    }

    public static boolean traceGetDia(String itemId, double amount, int count) {
        int result = GameAnalytics.traceMoneyAcquisition(itemId, GameAnalytics.ITEM_TYPE_1, amount, count);
        return (result == RESULT_SUCCESS);
    }

    public static boolean traceGetAsset(String itemId, double amount, int count) {
        int result = GameAnalytics.traceMoneyAcquisition(itemId, GameAnalytics.ITEM_TYPE_2, amount, count);
        return (result == RESULT_SUCCESS);
    }

    public static boolean traceUseDia(String itemId, double amount, int count) {
        int result = GameAnalytics.traceMoneyConsumption(itemId, GameAnalytics.ITEM_TYPE_1, amount, count);
        return (result == RESULT_SUCCESS);
    }

    public static boolean traceUseAsset(String itemId, double amount, int count) {
        int result = GameAnalytics.traceMoneyConsumption(itemId, GameAnalytics.ITEM_TYPE_2, amount, count);
        return (result == RESULT_SUCCESS);
    }

    public static boolean traceLevelUp(int level) {
        int result = GameAnalytics.traceLevelUp(level);
        return (result == RESULT_SUCCESS);
    }


    public static boolean traceFriendCount(int count) {
        int result = GameAnalytics.traceFriendCount(count);
        return (result == RESULT_SUCCESS);
    }

    /**
     * Zero is the only status the wrappers treat as success; any other value, positive or
     * negative, makes them return false.
     */
    static final int RESULT_SUCCESS = 0;
}
