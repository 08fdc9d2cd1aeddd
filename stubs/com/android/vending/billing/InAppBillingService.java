/*
 * Stand-in for Google Play's in-app billing service (the Play Store's billing API v3), the service
 * GooglePlayPurchase talks to. It knows a small product catalogue (below), answers SKU details, and
 * answers every purchase unpaid (RESULT_USER_CANCELED): it has no way to pay. Only test code can have
 * a purchase paid, by putting its own PaymentStep into the package-private sPayment (the one paying
 * PaymentStep is in src/test). Play's purchase screen is not shown: buy answers what that screen
 * returns. A paid product stays owned until it is consumed.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The buyer's payment (card, carrier billing...): whether the buyer paid for the sku. */
    interface PaymentStep {
        default boolean pay(String packageName, String sku) {
            return false;
        }
    }

    static PaymentStep sPayment = new PaymentStep() {
    };

    /** sku, title, price in micros, currency, price as the store shows it. */
    private static final String[][] CATALOGUE = {
        {"gem_5", "Gem x5", "120000000", "JPY", "¥120"},
        {"gem_30", "Gem x30", "600000000", "JPY", "¥600"},
        {"gem_60", "Gem x60", "1200000000", "JPY", "¥1,200"},
    };

    /** Owned products: purchase token -> sku. */
    private static final Map<String, String> sOwned = new HashMap<>();
    private static int sOrders;

    private InAppBillingService() {
    }

    private static String[] find(String sku) {
        for (String[] product : CATALOGUE) {
            if (product[0].equals(sku)) {
                return product;
            }
        }
        return null;
    }

    /** DETAILS_LIST: the JSON details of the catalogue's products among ITEM_ID_LIST. */
    public static Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws JSONException {
        ArrayList<String> details = new ArrayList<>();
        List<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (String sku : skus != null ? skus : new ArrayList<String>()) {
            String[] p = find(sku);
            if (p != null) {
                details.add(new JSONObject().put("productId", p[0]).put("type", type).put("title", p[1])
                        .put("price_amount_micros", Long.parseLong(p[2])).put("price_currency_code", p[3])
                        .put("price", p[4]).toString());
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** RESPONSE_CODE, and INAPP_PURCHASE_DATA (JSON) when paid. */
    public static synchronized Bundle buy(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws JSONException {
        Bundle answer = new Bundle();
        int code;
        if (find(sku) == null) {
            code = RESULT_ITEM_UNAVAILABLE;
        } else if (sOwned.containsValue(sku)) {
            code = RESULT_ITEM_ALREADY_OWNED;
        } else if (!sPayment.pay(packageName, sku)) {
            code = RESULT_USER_CANCELED;
        } else {
            code = RESULT_OK;
            String token = UUID.randomUUID().toString();
            sOwned.put(token, sku);
            answer.putString("INAPP_PURCHASE_DATA", new JSONObject().put("orderId", "GPA.0000-" + (++sOrders))
                    .put("packageName", packageName).put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("developerPayload", developerPayload).put("purchaseToken", token).toString());
        }
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }

    public static synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return sOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
