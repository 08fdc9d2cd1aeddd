package com.pridalio.android.analytics.common.network;

/**
 * One request. execute() blocks and calls exactly one of the listeners, on the calling thread,
 * before it returns.
 */
public abstract class RequestOperation<T> {

    public interface IOnCompleteListener<T> {
        void onComplete(T result);
    }

    public interface IOnFailListener {
        void onFail(Exception e);
    }

    protected PromotionRequest mRequest;
    private IOnCompleteListener<T> mOnCompleteListener;
    private IOnFailListener mOnFailListener;

    public void setOnCompleteListener(IOnCompleteListener<T> listener) {
        mOnCompleteListener = listener;
    }

    public void setOnFailListener(IOnFailListener listener) {
        mOnFailListener = listener;
    }

    public void setRequest(PromotionRequest request) {
        mRequest = request;
    }

    public void execute() {
        T result;
        try {
            result = perform();
        } catch (Exception e) {
            if (mOnFailListener != null) {
                mOnFailListener.onFail(e);
            }
            return;
        }
        if (mOnCompleteListener != null) {
            mOnCompleteListener.onComplete(result);
        }
    }

    /**
     * Sends the request and returns the result, or throws.
     */
    protected abstract T perform() throws Exception;
}
