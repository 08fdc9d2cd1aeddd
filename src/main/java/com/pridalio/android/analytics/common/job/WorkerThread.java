package com.pridalio.android.analytics.common.job;

import com.pridalio.android.analytics.common.interfaces.IScheduledJobListener;

/**
 * A job run once on its own thread, named mName. A Runnable rather than a Thread, so subclasses
 * can define their own stop(). execute() does the work; close() ends the job and tells the
 * listener.
 */
public abstract class WorkerThread implements Runnable {

    protected String mName;
    protected final Object mLock = new Object();
    protected Thread mThread;
    protected volatile boolean mRunning = false;
    protected volatile boolean mTerminationReserved = false;

    private volatile IScheduledJobListener mListener;

    public void setScheduledJobListener(IScheduledJobListener listener) {
        mListener = listener;
    }

    public void start() {
        mRunning = true;
        mThread = new Thread(this, mName);
        mThread.start();
    }

    public void stop() {
        mTerminationReserved = true;
    }

    @Override
    public void run() {
        execute();
    }

    public abstract void execute();

    protected void close() {
        mRunning = false;
        // The listener may clear itself from inside the callback.
        IScheduledJobListener listener = mListener;
        if (listener != null) {
            listener.completeScheduledJob(mName);
        }
    }
}
