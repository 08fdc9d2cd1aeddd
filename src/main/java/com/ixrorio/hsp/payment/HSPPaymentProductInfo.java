/*
 * Immutable record of one payment-server product: the constructor sets the id, name, currency and
 * price once, the getters read them back, and toString prints all four for logging.
 */
package com.ixrorio.hsp.payment;

/** A product of the platform's payment server. */
public class HSPPaymentProductInfo {

    private final String mProductID;
    private final String mProductName;
    private final String mCurrency;
    /**
     * Kept exactly as the caller passed it; nothing here rounds it or scales it by the currency.
     */
    private final double mPrice;

    public HSPPaymentProductInfo(String productID, String productName, String currency, double price) {
        mProductID = productID;
        mProductName = productName;
        mCurrency = currency;
        mPrice = price;
    }

    public String getProductID() {
        return mProductID;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public double getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "HSPPaymentProductInfo [productID=" + mProductID + ", productName=" + mProductName
                + ", currency=" + mCurrency + ", price=" + mPrice + "]";
    }
}
