package com.ixrorio.hsp.payment.googleplay.v3;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.ixrorio.hsp.payment.googleplay.v3.model.SkuDetails;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Google Play billing (in-app billing v3): product details, purchases and their consumption. Blocking calls. */
public class GooglePlayPurchase {

    private static final String TAG = "GooglePlayPurchase";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface GoogleProductInfoCB {
        /** null on failure. */
        void onProductInfos(List<SkuDetails> skuDetails);
    }

    /** Play's details of the skus it knows; null when Play answers an error. */
    public static List<SkuDetails> getSkuDetails(Context context, List<String> skus) {
        try {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
            Bundle answer = InAppBillingService.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            if (answer.getInt("RESPONSE_CODE") != InAppBillingService.RESULT_OK) {
                Log.w(TAG, "getSkuDetails response " + answer.getInt("RESPONSE_CODE"));
                return null;
            }
            List<SkuDetails> details = new ArrayList<SkuDetails>();
            for (String json : answer.getStringArrayList("DETAILS_LIST")) {
                details.add(new SkuDetails(json));
            }
            return details;
        } catch (Exception e) {
            Log.e(TAG, "getSkuDetails", e);
            return null;
        }
    }

    /** Buys sku: Play's answer (RESPONSE_CODE, and INAPP_PURCHASE_DATA when paid). */
    public static Bundle buy(Context context, String sku, String developerPayload) throws Exception {
        return InAppBillingService.buy(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
    }

    /** Consumes a delivered purchase so that it can be bought again. */
    public static boolean consume(Context context, String purchaseToken) {
        return InAppBillingService.consumePurchase(API_VERSION, context.getPackageName(), purchaseToken) == InAppBillingService.RESULT_OK;
    }
}
