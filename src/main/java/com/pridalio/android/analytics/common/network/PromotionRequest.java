package com.pridalio.android.analytics.common.network;

import com.pridalio.android.analytics.model.RequestData;

/**
 * A JSON POST of the request data to a full URL.
 */
public class PromotionRequest {

    private final RequestData mData;
    private final String mUrl;

    public PromotionRequest(RequestData data, String url) {
        mData = data;
        mUrl = url;
    }

    public RequestData getData() {
        return mData;
    }

    public String getUrl() {
        return mUrl;
    }
}
