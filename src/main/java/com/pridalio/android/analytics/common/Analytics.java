/*
 * Holds the SDK's initialised flag and builds every analytics log. trace copies the caller's
 * fields and adds a transaction header plus app, device, user and locale fields read at call time.
 * It wraps the map in RequestData and hands it to the single-thread executor. A failed send is
 * only written to the error log. readyForPromotion combines the flag with InformationUtil state
 * for the promotion parts.
 */
package com.pridalio.android.analytics.common;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.network.PromotionRequest;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.network.RequestOperation;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.common.utils.TransactionIdCounter;
import com.pridalio.android.analytics.model.RequestData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's engine: its state, and the logs. A log is built on the caller's thread and queued;
 * one worker thread sends the queue, in order, to the log collector (Settings "logCollectorHost").
 */
public class Analytics {

    private static final String TAG = "Analytics";

    /**
     * The flag is volatile, so a value set by initializeSdk on one thread is seen by trace calls
     * on other threads.
     */
    private static volatile boolean sInitialized = false;

    /**
     * The executor creates its thread on first use, and nothing here shuts it down.
     */
    private static final ExecutorService sLogQueue = Executors.newSingleThreadExecutor();

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void setInitialized(boolean initialized) {
        sInitialized = initialized;
    }

    /**
     * Promotions may be polled once the SDK is initialised, the user set and the advertising id
     * known.
     */
    public static boolean readyForPromotion() {
        // The user id only has to be non-null, while the device id must be non-empty, so an empty
        // user id string still passes.
        return sInitialized && !StringUtil.isEmpty(InformationUtil.getDeviceId())
                && InformationUtil.getCampaignUserId() != null;
    }

    /**
     * These campaign traces call trace directly and skip the initialised check that GameAnalytics
     * makes.
     */
    public static void traceCampaignClick(String campaignId) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("campaignId", campaignId);
        trace("campaignClick", fields);
    }

    public static void traceCampaignExposure(String campaignId) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("campaignId", campaignId);
        trace("campaignExposure", fields);
    }

    public static void traceRewardClick(String promoId) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("promoId", promoId);
        trace("rewardClick", fields);
    }

    /**
     * Queues one log of the given type with its fields and the common ones. Returns at once.
     */
    public static void trace(String logType, Map<String, Object> fields) {
        Settings settings = Settings.getInstance();
        Map<String, Object> header = new HashMap<String, Object>();
        // The transaction id is taken at queue time, on the caller's thread.
        header.put("transactionId", TransactionIdCounter.getInstance().getTransactionId());

        // The common fields are put after this copy, so they replace any caller field with the
        // same name, for example one named time.
        Map<String, Object> data = new HashMap<String, Object>(fields);
        data.put("header", header);
        data.put("logType", logType);
        data.put("time", System.currentTimeMillis());
        data.put("appId", settings.getObjectForKey("appId"));
        data.put("appVersion", settings.getObjectForKey("appVersion"));
        data.put("os", "aos");
        // Device and user fields are read now, so a log queued before the advertising id or the
        // user is known carries whatever InformationUtil returns at that moment.
        data.put("deviceId", InformationUtil.getDeviceId());
        data.put("userId", InformationUtil.getCampaignUserId());
        data.put("loggingUserId", InformationUtil.getCampaignDeviceId());
        data.put("countryCode", InformationUtil.getCountryCode());
        data.put("languageCode", InformationUtil.getLanguageCode());

        final RequestData log = RequestData.createWithMapData(data);
        // The host is read when the log is queued, not when it is sent.
        final String host = (String) settings.getObjectForKey("logCollectorHost");
        sLogQueue.execute(new Runnable() {
            @Override
            public void run() {
                RequestLoggingAnalyticsDataOperation operation = new RequestLoggingAnalyticsDataOperation();
                operation.setOnFailListener(new RequestOperation.IOnFailListener() {
                    @Override
                    public void onFail(Exception e) {
                        // A failed log is written out with its content and dropped; nothing queues
                        // it again.
                        Tracer.error(TAG, "log not sent: " + e + " " + log);
                    }
                });
                operation.setRequest(new PromotionRequest(log, host));
                operation.execute();
            }
        });
    }
}
