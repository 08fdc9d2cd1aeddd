/*
 * Runs the promotion poll loop on a WorkerThread. execute() cleans up expired resources, then
 * repeatedly sends a poll body to the host under promotionHost and blocks on the inherited mLock
 * until the success or failure callback notifies it. A successful response marks the network
 * stable, feeds the payload to PromotionUIBuilder and cleans up pending shows in PromotionUICache.
 * stop() only reserves termination, so the loop ends after the poll in progress and not before one
 * poll has finished; wakeup() releases a waiting loop early.
 */
package com.pridalio.android.analytics.promotion.job;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.job.WorkerThread;
import com.pridalio.android.analytics.common.network.PromotionRequest;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.network.RequestOperation;
import com.pridalio.android.analytics.common.results.exceptions.NEAFlatException;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.common.utils.TransactionIdCounter;
import com.pridalio.android.analytics.model.RequestData;
import com.pridalio.android.analytics.promotion.view.PromotionUIBuilder;
import com.pridalio.android.analytics.promotion.view.PromotionUICache;

import java.util.HashMap;
import java.util.Map;

/**
 * Promotion Polling & Cleanup thread.
 */
public class PromotionPollingThread extends WorkerThread {
    public static final String NAME = "PromotionPollingThread";

    private static final String TAG = "PromotionPollingThread";

    /**
     * Set by wakeup() when the thread is neither waiting nor timed waiting; cleared whenever a
     * response or failure arrives.
     */
    volatile boolean mWakeup = false;

    /**
     * Becomes true on the first successful response; nothing in this class sets it back to false.
     */
    volatile boolean mNetowkrStable = false;

    /**
     * Counts finished polling() rounds, including failed and interrupted ones; execute() uses it
     * to guarantee a first round.
     */
    volatile int mPollingCount = 0;

    private static final int INTERVAL_PROMOTION_POLLING = 300;

    /**
     * Restored to 300 after a successful response whenever it has become 0.
     */
    int pollingInterval = INTERVAL_PROMOTION_POLLING;

    public PromotionPollingThread() {
        mName = NAME;
        pollingInterval = INTERVAL_PROMOTION_POLLING;
    }

    private void addPollingCount() {
        ++mPollingCount;
    }

    private int getPollingCount() {
        return mPollingCount;
    }

    /**
     * Includes the builder's last modified time; if collecting any value throws, the error is
     * logged and null is returned.
     */
    private RequestData makePromotionPollingData() {
        RequestData requestData = null;

        Settings settings = Settings.getInstance();

        try {
            Map<String, Object> headerMap = new HashMap<String, Object>();

            final int transactionId = TransactionIdCounter.getInstance().getTransactionId();
            headerMap.put("transactionId", transactionId);

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("header", headerMap);
            data.put("userId", InformationUtil.getCampaignUserId());
            data.put("appId", settings.getObjectForKey("appId"));
            data.put("appVersion", settings.getObjectForKey("appVersion"));

            data.put("operatingSystem", "aos");
            data.put("countryCode", InformationUtil.getCountryCode());
            data.put("languageCode", InformationUtil.getLanguageCode());
            data.put("deviceId", InformationUtil.getDeviceId());
            data.put("lastModifiedTime", PromotionUIBuilder.getInstance().getModifiedTime());
            data.put("loggingUserId", InformationUtil.getCampaignDeviceId());

            requestData = RequestData.createWithMapData(data);

        } catch (Exception e) {
            Tracer.error(TAG, "====makePromotionPollingData" + e.getMessage());
            Tracer.error(TAG, e.getMessage());
        }

        return requestData;
    }

    /**
     * Holding mLock from sending until wait() releases it means a callback on another thread
     * cannot notify before this thread waits. The wait has no timeout, so the round ends only on a
     * callback's notifyAll, a wakeup() or an interrupt, and the count rises in each case.
     */
    private void polling() {
        synchronized (mLock) {
            try {
                request();
                mLock.wait();
            } catch (InterruptedException e) {
                Tracer.debug(TAG, "====polling interrupted" + e.getMessage());
            }
        }

        addPollingCount();
    }

    /**
     * Without a poll body nothing is sent.
     */
    private void request() {
        final Settings settings = Settings.getInstance();

        final RequestData requestData = makePromotionPollingData();
        Tracer.debug(TAG, "=> request promotion : " + String.valueOf(requestData));

        if (requestData != null) {
            String promotionHost = (String) settings.getObjectForKey("promotionHost");
            Tracer.debug(TAG, "=> request promotion : " + promotionHost);

            RequestLoggingAnalyticsDataOperation operation = new RequestLoggingAnalyticsDataOperation();

            operation.setOnCompleteListener(new RequestOperation.IOnCompleteListener<String>() {
                @Override
                public void onComplete(String result) {
                    Tracer.debug(TAG, "=> response promotion : " + result);

                    // Set before taking the lock, so isNetworkStable reports true even if parsing
                    // the payload then fails.
                    setNetworkStable();

                    synchronized (mLock) {
                        try {
                            // A NEAFlatException from storing the payload or cleaning up pending
                            // shows is printed, and the loop still resumes through the finally
                            // block.
                            PromotionUIBuilder.getInstance().addPromotionData(result);
                            PromotionUICache.getInstance().cleanUpPendingShowOperation();
                        } catch (NEAFlatException e) {
                            e.printStackTrace();
                        } finally {

                            if (pollingInterval == 0) {
                                pollingInterval = INTERVAL_PROMOTION_POLLING;
                            }

                            // Clearing mWakeup and notifying under mLock releases polling()'s
                            // wait, so execute() re-checks its loop condition.
                            mWakeup = false;
                            mLock.notifyAll();
                        }
                    }

                    Tracer.debug(TAG, String.format("promotion fetch success.. length:%d polling:%d", result.length(), pollingInterval));
                }
            });

            operation.setOnFailListener(new RequestOperation.IOnFailListener() {
                @Override
                public void onFail(Exception e) {
                    // A failure resumes the loop the same way but leaves the network flag
                    // unchanged.
                    synchronized (mLock) {
                        mWakeup = false;
                        mLock.notifyAll();
                    }

                    Tracer.debug(TAG, String.format("promotion data fetch fail, polling:%d", pollingInterval));
                }
            });

            operation.setRequest(new PromotionRequest(requestData, promotionHost));
            operation.execute();
        }
    }

    private void setNetworkStable() {
        mNetowkrStable = true;
    }

    /**
     * Undoes an earlier stop(), provided the loop has not yet read the reservation.
     */
    public void cancelStop() {
        Tracer.debug(TAG, "Promotion Thread Termination Canceled...");
        mTerminationReserved = false;
    }

    @Override
    protected void close() {
        super.close();
    }

    @Override
    public void execute() {
        Tracer.debug(TAG, "PromotionPollingThread start");

        // Runs once per thread run, before the first poll.
        PromotionUIBuilder.getInstance().cleanupExpiredResource();

        try {
            // keep polling at least once, then until termination is reserved
            while (mRunning && (getPollingCount() <= 0 || !mTerminationReserved)) {
                polling();
            }
        } finally {
            Tracer.debug(TAG, "PromotionPollingThread execute post process");
            // Runs in finally, so close() also runs when a poll throws.
            close();
        }

        Tracer.debug(TAG, "PromotionPollingThread end");
    }

    public boolean isNetworkStable() {
        return mNetowkrStable;
    }

    public boolean isPromotionCreated() {
        // True once the cache holds at least one view property.
        return PromotionUICache.getInstance().getViewPropertyCount() > 0;
    }

    @Override
    public void stop() {
        Tracer.debug(TAG, "Promotion Thread Termination Reserved...");

        // Only a running thread records the reservation; execute() reads it after the current
        // round, so a request in flight is not cut short.
        if (mRunning) {
            mTerminationReserved = true;
        }
    }

    public void wakeup() {
        // Chooses by thread state: a thread in WAITING, as polling() is during mLock.wait(), is
        // notified; one in TIMED_WAITING is interrupted; otherwise only mWakeup is set.
        if (mThread == null) {
            Tracer.debug(TAG, "[WARNING] promotion polling thread is null");
        } else if (mThread.getState() == Thread.State.WAITING) {
            synchronized (mLock) {
                mLock.notifyAll();
            }
        } else if (mThread.getState() == Thread.State.TIMED_WAITING) {
            mThread.interrupt();
        } else {
            mWakeup = true;
        }
    }
}
