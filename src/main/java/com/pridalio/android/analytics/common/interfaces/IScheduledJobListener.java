package com.pridalio.android.analytics.common.interfaces;

public interface IScheduledJobListener {

    /**
     * Called by a worker thread, on that thread, when its job has ended.
     */
    void completeScheduledJob(String jobName);
}
