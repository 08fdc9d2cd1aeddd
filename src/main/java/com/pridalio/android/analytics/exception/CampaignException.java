package com.pridalio.android.analytics.exception;

/**
 * A campaign that could not be loaded or shown, with the SDK's result code.
 */
public class CampaignException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mErrorCode;

    public CampaignException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
