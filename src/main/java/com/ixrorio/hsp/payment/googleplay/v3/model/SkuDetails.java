/*
 * Turns one product-details JSON string from Google Play into four string fields when constructed,
 * and the getters return them unchanged.
 */
package com.ixrorio.hsp.payment.googleplay.v3.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as Google Play answers them (JSON). */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;
    /**
     * Play's micro-units amount as text, the price times 1,000,000 (0.99 is "990000"), so callers
     * must parse it themselves.
     */
    private final String mPriceAmountMicro;
    private final String mCurrencyCode;

    /**
     * Throws JSONException only when the text is not a JSON object; optString turns a missing key
     * into an empty string, not an exception.
     */
    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mPriceAmountMicro = o.optString("price_amount_micros");
        mCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceAmountMicro() {
        return mPriceAmountMicro;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }
}
