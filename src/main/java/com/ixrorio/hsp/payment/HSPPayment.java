package com.ixrorio.hsp.payment;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.payment.googleplay.v3.GooglePlayPurchase;

import java.util.List;

/** Purchases through Google Play, registered with the platform's payment server. */
public class HSPPayment {

    public interface PurchaseCB {
        void onPurchase(HSPResult result, Object info);
    }

    public interface ProductInfosCB {
        void onProductInfos(List<HSPPaymentProductInfo> productInfos, HSPResult result);
    }

    /** Starts buying sku; false when the purchase could not start. */
    public static boolean purchase(Activity activity, String sku, PurchaseCB callback) {
        // open: issue 8
        return false;
    }

    /** The product list of the payment server (an empty list on failure). */
    public static void requestProductInfos(ProductInfosCB callback) {
        // open: issue 8
    }

    /** Google Play's details of the skus (null on failure). */
    public static void requestGoogleIabProductInfos(List<String> skus, GooglePlayPurchase.GoogleProductInfoCB callback) {
        // open: issue 8
    }
}
