package com.pridalio.android.analytics.common.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out increasing transaction ids for request headers, one per call, from any thread.
 */
public class TransactionIdCounter {

    private static final TransactionIdCounter _sInstance = new TransactionIdCounter();

    private final AtomicInteger mCounter = new AtomicInteger();

    public static TransactionIdCounter getInstance() {
        return _sInstance;
    }

    public int getTransactionId() {
        return mCounter.incrementAndGet();
    }
}
