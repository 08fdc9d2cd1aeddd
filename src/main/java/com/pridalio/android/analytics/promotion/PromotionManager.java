/*
 * Coordinates promotion polling and campaign reporting through one eagerly created instance. Once
 * Analytics reports readiness, start() first reports any pending push campaign start. It then
 * either creates and starts a PromotionPollingThread with this manager as its job listener, or
 * wakes the existing one; completeScheduledJob clears that reference so a later start() creates a
 * fresh thread. Show and hide calls go to PromotionUICache, and execution reports are built by
 * makePromotionExecData and posted on a new thread per report.
 */
package com.pridalio.android.analytics.promotion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.interfaces.IScheduledJobListener;
import com.pridalio.android.analytics.common.network.PromotionRequest;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.network.RequestOperation;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.common.utils.TransactionIdCounter;
import com.pridalio.android.analytics.model.RequestData;
import com.pridalio.android.analytics.promotion.interfaces.IPromotionManager;
import com.pridalio.android.analytics.promotion.job.PromotionPollingThread;
import com.pridalio.android.analytics.promotion.model.Promotion;
import com.pridalio.android.analytics.promotion.model.enums.NEAFlatPromotionViewAnimationType;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;
import com.pridalio.android.analytics.promotion.view.PromotionUICache;

import java.util.HashMap;
import java.util.Map;

/**
 * Promotion Polling & Cleanup Manager.
 */
public class PromotionManager implements IPromotionManager, IScheduledJobListener {
    static final String TAG = "PromotionManager";
    /**
     * Created when the class loads, so getInstance() never returns null.
     */
    static PromotionManager _sInstance = new PromotionManager();

    static Context _sContext = null;

    boolean mPollingEnabled = false;
    /**
     * Null until start() creates a thread and again after completeScheduledJob; stop() and
     * wakeupPollingThread copy it to a local first, so a concurrent reset cannot cause a null
     * dereference between check and call.
     */
    PromotionPollingThread mPromotionPollingThread;

    public static PromotionManager getInstance() {
        return _sInstance;
    }

    public static void initialize(Context context) {
        _sContext = context;

        PromotionUIBuilder.initialize(context);
    }

    /**
     * Exactly one of promoId and campaignId carries the id and the other is 0, e.g. (42, true)
     * gives promoId 0 and campaignId 42. Any exception while collecting values is logged and null
     * is returned, which callers still pass to notifyCampaignExecution, where it is ignored.
     */
    private RequestData makePromotionExecData(int campaignOrPromotionId, boolean isCampaignId) {
        RequestData requestData = null;
        Settings settings = Settings.getInstance();

        try {
            Map<String, Object> headerMap = new HashMap<String, Object>();

            // The header carries the transaction id as an int.
            final int transactionId = TransactionIdCounter.getInstance().getTransactionId();
            headerMap.put("transactionId", transactionId);

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("header", headerMap);
            data.put("userId", InformationUtil.getCampaignUserId());
            data.put("appId", settings.getObjectForKey("appId"));
            data.put("deviceId", InformationUtil.getDeviceId());
            data.put("loggingUserId", InformationUtil.getCampaignDeviceId());
            data.put("countryCode", InformationUtil.getCountryCode());
            data.put("os", "aos");

            if (isCampaignId) {
                data.put("promoId", new Integer(0));
                data.put("campaignId", new Integer(campaignOrPromotionId));
            } else {
                data.put("promoId", new Integer(campaignOrPromotionId));
                data.put("campaignId", new Integer(0));
            }

            Tracer.debug(TAG, "campaignOrPromotionId:" + campaignOrPromotionId + " / "
                    + "isCampaignId:" + isCampaignId + " / "
                    + "txnId:" + transactionId
            );
            requestData = RequestData.createWithMapData(data);

        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
        }

        return requestData;
    }

    /**
     * Each call starts its own thread so the request stays off the caller's thread; with null
     * requestData that thread ends without sending. The host is read when the thread runs, and
     * both listeners only log, so a failed report is not retried.
     */
    private void notifyCampaignExecution(final RequestData requestData) {
        Thread executionThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (requestData != null) {
                    Settings settings = Settings.getInstance();
                    String promotionExecutionHost = (String) settings.getObjectForKey("promotionExecHost");
                    Tracer.debug(TAG, "Notify Campaign Server : " + promotionExecutionHost);
                    RequestLoggingAnalyticsDataOperation promotionExecutionOperation = new RequestLoggingAnalyticsDataOperation();

                    promotionExecutionOperation.setOnCompleteListener(new RequestOperation.IOnCompleteListener<String>() {
                        @Override
                        public void onComplete(String result) {
                            Tracer.debug(TAG, "execute_promotion success " + requestData.getId() + " " + result);
                        }
                    });

                    promotionExecutionOperation.setOnFailListener(new RequestOperation.IOnFailListener() {
                        @Override
                        public void onFail(Exception e) {
                            Tracer.debug(TAG, "execute_promotion fail " + requestData.getId() + " " + e.getMessage());
                        }

                    });

                    Tracer.debug(TAG, "execute_promotion \n" + requestData.getJsonData());
                    promotionExecutionOperation.setRequest(new PromotionRequest(requestData, promotionExecutionHost));
                    promotionExecutionOperation.execute();
                }
            }
        });

        executionThread.start();
    }

    @Override
    public void completeScheduledJob(String jobName) {
        // Shares the monitor of the synchronized start(), so a finishing thread cannot clear the
        // field between start()'s null check and its wakeup call.
        synchronized (this) {
            if (mPromotionPollingThread != null) {
                Tracer.debug(TAG, "completeScheduledJob: " + jobName);
                // Detaching first means the old thread no longer calls back into this manager, and
                // the next start() builds a new thread.
                mPromotionPollingThread.setScheduledJobListener(null);
                mPromotionPollingThread = null;
            }
        }
    }

    @Override
    public int hidePromotion(String campaignId) {
        return hidePromotion(campaignId, 0);
    }

    @Override
    public int hidePromotion(String campaignId, int transition) {
        // Hiding passes no activity, position 0 and false for the last flag; the cache's result
        // code is returned unchanged.
        return PromotionUICache.getInstance().setVisibility(campaignId, false, transition, null, 0, false);
    }

    public boolean isNetworkStable() {
        // False until a polling thread exists and has received at least one successful response.
        // Read once: the polling thread's completeScheduledJob may null the field meanwhile.
        PromotionPollingThread thread = mPromotionPollingThread;
        return thread != null ? thread.isNetworkStable() : false;
    }

    public void notifyCampaignShowToServer(Promotion promo) {
        // Reports a shown promotion by its promo id with campaignId 0; the id is also set on the
        // request so the completion log lines can name it.
        RequestData promoExecData = makePromotionExecData(promo.getPromoId(), false);
        if (promoExecData != null) {
            promoExecData.setId(promo.getPromoId());
        }
        notifyCampaignExecution(promoExecData);
    }

    public void notifyPushCampaignStart(int campignId) {
        // Same as notifyCampaignShowToServer but with the id in campaignId and promoId 0.
        RequestData pushExecData = makePromotionExecData(campignId, true);
        if (pushExecData != null) {
            pushExecData.setId(campignId);
        }
        notifyCampaignExecution(pushExecData);
    }

    public void onDeviceIdCollect() {
        Tracer.debug(TAG, "@onDeviceIdCollect()");
        // Collecting the device id starts or wakes polling, still subject to start()'s readiness
        // check.
        start();
    }

    @Override
    public void setOnCampaignListener(GameAnalytics.CampaignListener listener) {
        // The same listener goes to both builder and cache, so callbacks from either reach it.
        PromotionUIBuilder.getInstance().setOnCampaignListener(listener);
        PromotionUICache.getInstance().setOnCampaignListener(listener);
    }

    @Override
    public int showPromotion(String campaignId, Activity activity) {
        return showPromotion(campaignId, activity, NEAFlatPromotionViewAnimationType.ANIMATION_NONE.getType(), 0);
    }

    @Override
    public int showPromotion(String campaignId, Activity activity, int transition, int horizontalPosition) {
        int executeResult;

        // The opt-out is checked before the cache, so a disabled user gets the fixed code without
        // any view work.
        if (!InformationUtil.getCanExecutePromotion()) {
            Tracer.debug(TAG, "[Warning] campaign is disabled by user");
            // result code: campaign disabled by user
            executeResult = 28678;
        } else {
            executeResult = PromotionUICache.getInstance().setVisibility(campaignId,
                    true,
                    transition,
                    activity,
                    horizontalPosition,
                    false
            );
        }

        return executeResult;
    }

    @Override
    public synchronized void start() {
        // Until Analytics reports readiness nothing happens, not even the pending push report; a
        // later call, for example from onDeviceIdCollect, tries again.
        if (Analytics.readyForPromotion()) {
            Settings settings = Settings.getInstance();
            // A stored pexe entry marks a pending push start; cid must then hold a numeric string,
            // since Integer.valueOf throws on null or non-numeric text.
            if (settings.getObjectForKey("pexe") != null) {
                String cid = (String) settings.getObjectForKey("cid");
                Tracer.debug(TAG, "Start push campaign : " + cid);
                getInstance().notifyPushCampaignStart(Integer.valueOf(cid));
                // Removing pexe after reporting keeps later start() calls from reporting the same
                // push again.
                settings.removeObjectForKey("pexe");
                settings.removeObjectForKey("cid_for_notify");
            }

            if (mPromotionPollingThread == null) {
                Tracer.debug(TAG, "Promotion Polling Thread Create & start..");
                mPromotionPollingThread = new PromotionPollingThread();
                // Registering this manager lets completeScheduledJob clear the field when the
                // thread's job ends.
                mPromotionPollingThread.setScheduledJobListener(this);
                mPromotionPollingThread.start();
            } else if (mPromotionPollingThread != null) {
                Tracer.debug(TAG, "Promotion Polling Thread wakeup..");
                mPromotionPollingThread.wakeup();
            }
        }
    }

    @Override
    public void stop() {
        // The thread's stop() only reserves termination, so the thread finishes its current poll
        // and the field stays set until completeScheduledJob clears it.
        PromotionPollingThread thread = mPromotionPollingThread;
        if (thread != null) {
            thread.stop();
        }
    }

    public void wakeupPollingThread() {
        // Logs at warning level on every call, even when no thread exists.
        Log.w(TAG, "wakeup promotion polling thread..");
        PromotionPollingThread thread = mPromotionPollingThread;
        if (thread != null) {
            thread.wakeup();
        }
    }
}
