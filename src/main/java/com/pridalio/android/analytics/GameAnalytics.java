/*
 * Static facade for the analytics SDK. initializeSdk loads the classpath settings into Settings,
 * sets up device information and both promotion managers, marks Analytics initialised and logs a
 * session, then collects the advertising id on a background thread. After that, setUserId records
 * the user and starts promotion polling. Each trace method packs its arguments into a field map
 * for the private trace, which refuses with RESULT_NOT_INITIALIZED until initialisation has
 * succeeded.
 */
package com.pridalio.android.analytics;

import android.content.Context;

import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.exception.CampaignException;
import com.pridalio.android.analytics.googleplayservices.GooglePlayServicesManager;
import com.pridalio.android.analytics.promotion.PromotionManager;
import com.pridalio.android.analytics.toastpromotion.ToastPromotionManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK's public API. Every call returns 0 on success; the trace calls queue their log and
 * return at once, from any thread.
 */
public final class GameAnalytics {

    private static final String TAG = "GameAnalytics";

    /** Settings file on the classpath: appId and the hosts. */
    private static final String SETTINGS_FILE = "analytics.properties";

    public static final int RESULT_SUCCESS = 0;
    /**
     * When a call returns one of these error codes, nothing has been queued.
     */
    public static final int RESULT_NOT_INITIALIZED = 32768;
    public static final int RESULT_INVALID_PARAMETER = 32769;

    /** Premium currency. */
    public static final int ITEM_TYPE_1 = 1;
    /** Any other asset. */
    public static final int ITEM_TYPE_2 = 2;

    /**
     * Set by initializeSdk, then passed by setUserId to the toast promotion fetch.
     */
    private static boolean sUseLoggingUserId = false;

    public interface CampaignListener {
        void onCampaignLoadSuccess(String adspaceName);

        void onCampaignLoadFail(String adspaceName, CampaignException e);

        void onCampaignVisibilityChanged(String adspaceName, boolean visible);

        void onCampaignClick(String landingUrl);

        void onMissionComplete(List<String> missions);

        void onPromotionVisibilityChanged(boolean visible);
    }

    private GameAnalytics() {
    }

    /**
     * Reads the settings file, starts the promotion parts and collecting the advertising id, and
     * logs the session with the game's ids. useLoggingUserId: logs and promotions are kept under
     * the user id given to setUserId instead of the advertising id.
     */
    public static int initializeSdk(Context context, String humanId, String authId, String humanAuthId, boolean useLoggingUserId) {
        // Only the application context is passed on below, so nothing started here receives the
        // caller's activity.
        final Context appContext = context.getApplicationContext();
        Settings settings = Settings.getInstance();
        try {
            Properties properties = new Properties();
            // The relative name resolves in this class's package. If the file is absent the stream
            // is null, load throws, and the catch returns RESULT_INVALID_PARAMETER before any SDK
            // state is set.
            InputStream in = GameAnalytics.class.getResourceAsStream(SETTINGS_FILE);
            properties.load(in);
            in.close();
            // Every key in the file becomes a Settings entry; Analytics.trace later reads appId
            // and logCollectorHost from these entries.
            for (String key : properties.stringPropertyNames()) {
                settings.setObjectForKey(key, properties.getProperty(key));
            }
            settings.setObjectForKey("appVersion", appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0).versionName);
        } catch (Exception e) {
            Tracer.error(TAG, "cannot read " + SETTINGS_FILE + ": " + e);
            return RESULT_INVALID_PARAMETER;
        }

        // setInitialized comes only after the managers are set up, so trace and setUserId calls
        // are refused until then.
        sUseLoggingUserId = useLoggingUserId;
        InformationUtil.initialize(appContext, useLoggingUserId);
        PromotionManager.initialize(appContext);
        ToastPromotionManager.getInstance().initialize(appContext);
        Analytics.setInitialized(true);

        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("humanId", humanId);
        fields.put("authId", authId);
        fields.put("humanAuthId", humanAuthId);
        Analytics.trace("session", fields);

        // The advertising id is fetched on a separate thread, so initializeSdk returns without
        // waiting. A non-empty id notifies the promotion manager.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adId = GooglePlayServicesManager.getInstance().getAdvertiseID(appContext);
                if (!StringUtil.isEmpty(adId)) {
                    PromotionManager.getInstance().onDeviceIdCollect();
                }
            }
        }, "AdvertisingId").start();
        return RESULT_SUCCESS;
    }

    /**
     * Sets the user logs and campaigns are kept under; promotion polling starts once the
     * advertising id is known too (whichever comes last starts it). enableCampaign: fetch the
     * reward promotion for this user.
     */
    public static int setUserId(String userId, boolean enableCampaign) {
        // This check comes first, so an uninitialised SDK reports RESULT_NOT_INITIALIZED even when
        // the user id is also empty.
        if (!Analytics.isInitialized()) {
            return RESULT_NOT_INITIALIZED;
        }
        if (StringUtil.isEmpty(userId)) {
            return RESULT_INVALID_PARAMETER;
        }
        Settings.getInstance().setObjectForKey("campaign_userId", userId);
        Analytics.trace("user", new HashMap<String, Object>());
        // start runs on every successful setUserId; according to the comment above, polling begins
        // only once the advertising id is also known.
        PromotionManager.getInstance().start();
        if (enableCampaign) {
            ToastPromotionManager.getInstance().getToastPromotionInfo(sUseLoggingUserId);
        }
        return RESULT_SUCCESS;
    }

    /**
     * Each argument becomes one field of the event log; value and count are boxed as Double and
     * Integer.
     */
    public static int traceEvent(String action, String category, String eventName, String label, double value, int count) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("action", action);
        fields.put("category", category);
        fields.put("eventName", eventName);
        fields.put("label", label);
        fields.put("value", value);
        fields.put("count", count);
        return trace("event", fields);
    }

    public static int tracePurchase(String productId, float price, float tax, String currency, int count) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("productId", productId);
        fields.put("price", price);
        fields.put("tax", tax);
        fields.put("currency", currency);
        fields.put("count", count);
        return trace("purchase", fields);
    }

    /**
     * Acquisition and consumption share moneyFields and differ only in logType. itemType is passed
     * through unchecked; the constants above name its two kinds.
     */
    public static int traceMoneyAcquisition(String itemId, int itemType, double amount, int count) {
        return trace("moneyAcquisition", moneyFields(itemId, itemType, amount, count));
    }

    public static int traceMoneyConsumption(String itemId, int itemType, double amount, int count) {
        return trace("moneyConsumption", moneyFields(itemId, itemType, amount, count));
    }

    public static int traceLevelUp(int level) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("level", level);
        return trace("levelUp", fields);
    }

    public static int traceFriendCount(int count) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("friendCount", count);
        return trace("friendCount", fields);
    }

    private static Map<String, Object> moneyFields(String itemId, int itemType, double amount, int count) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("itemId", itemId);
        fields.put("itemType", itemType);
        fields.put("amount", amount);
        fields.put("count", count);
        return fields;
    }

    /**
     * A success result means only that the log was queued, not that it was delivered.
     */
    private static int trace(String logType, Map<String, Object> fields) {
        if (!Analytics.isInitialized()) {
            return RESULT_NOT_INITIALIZED;
        }
        Analytics.trace(logType, fields);
        return RESULT_SUCCESS;
    }
}
