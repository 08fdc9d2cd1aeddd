/*
 * Runs Google Play purchases and product queries on the shared background pool and reports each
 * outcome to its callback on the UI thread. A purchase first goes through Play. It is then
 * registered with the payment server, using HSPCore's game number, member number and ticket. It
 * records the BI pay sequences and is consumed only after the server accepts it. An atomic flag
 * lets only one purchase run at a time. Product lists come either from the payment server or from
 * Play's sku details.
 */
package com.ixrorio.hsp.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.googleplay.v3.GooglePlayPurchase;
import com.ixrorio.hsp.payment.googleplay.v3.model.SkuDetails;
import com.ixrorio.hsp.server.HSPServerRequest;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Purchases through Google Play, registered with the platform's payment server. Callbacks run on the
 * UI thread.
 */
public class HSPPayment {

    private static final String TAG = "HSPPayment";
    private static final String DOMAIN = "PAYMENT";

    /** Google Play or the payment server refused the purchase. */
    public static final int PAYMENT_FAILED = 0x80001;
    /** Not paid (the buyer left Play's purchase screen): the game stays in the shop. */
    public static final int PAYMENT_CANCELED = 0x80008;
    /**
     * This code is used when the payment server gives no reply.
     */
    private static final int NETWORK_FAILED = 0x1002;

    /**
     * True from a purchase's start until buy returns; compareAndSet in purchase turns away a
     * second purchase while one runs.
     */
    private static final AtomicBoolean sPurchasing = new AtomicBoolean();

    public interface PurchaseCB {
        void onPurchase(HSPResult result, Object info);
    }

    public interface ProductInfosCB {
        void onProductInfos(List<HSPPaymentProductInfo> productInfos, HSPResult result);
    }

    /** Starts buying sku; false when the purchase could not start (no activity or sku, or one is running). */
    public static boolean purchase(final Activity activity, final String sku, final PurchaseCB callback) {
        // compareAndSet is checked last, so a null activity or an empty sku is refused without
        // taking the flag.
        if (activity == null || StringUtil.isEmpty(sku) || !sPurchasing.compareAndSet(false, true)) {
            return false;
        }
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                final HSPResult result = buy(activity, sku);
                // The flag is cleared before the callback is posted, so the callback itself may
                // start the next purchase.
                sPurchasing.set(false);
                Log.i(TAG, "purchase " + sku + ": " + result);
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The sku is handed to the callback as its info object.
                        callback.onPurchase(result, sku);
                    }
                });
            }
        });
        return true;
    }

    /** Play's purchase, then its registration with the payment server, then its consumption. */
    private static HSPResult buy(Activity activity, String sku) {
        HSPCore core = HSPCore.getInstance();
        try {
            // The member number goes to Play with the purchase; it is an empty string when HSPCore
            // has no instance.
            Bundle answer = GooglePlayPurchase.buy(activity, sku, core != null ? String.valueOf(core.getMemberNo()) : "");
            int response = answer.getInt("RESPONSE_CODE");
            // Response 1 becomes PAYMENT_CANCELED. Any other nonzero response becomes
            // PAYMENT_FAILED with the number in its detail; for example, 7 gives "Google Play
            // response 7".
            if (response == 1) {
                return HSPResult.getResult(DOMAIN, PAYMENT_CANCELED, "not paid");
            } else if (response != 0) {
                return HSPResult.getResult(DOMAIN, PAYMENT_FAILED, "Google Play response " + response);
            }
            JSONObject purchase = new JSONObject(answer.getString("INAPP_PURCHASE_DATA"));
            JSONObject body = new JSONObject()
                    .put("gameNo", core != null ? core.getGameNo() : 0)
                    .put("memberNo", core != null ? core.getMemberNo() : 0)
                    .put("ticket", core != null ? core.getTicket() : null)
                    .put("productId", sku)
                    .put("orderId", purchase.optString("orderId"))
                    .put("purchaseToken", purchase.optString("purchaseToken"))
                    .put("purchaseData", purchase.toString());
            // This registers Play's order with the payment server, sending the whole purchase data
            // alongside its orderId and purchaseToken.
            JSONObject reply = HSPServerRequest.post("PAYMENT", "purchase", body);
            if (reply == null) {
                return HSPResult.getResult(DOMAIN, NETWORK_FAILED, "payment server not reached");
            }
            // A reply without resultCode counts as PAYMENT_FAILED; a nonzero code is passed on as
            // it stands, with the server's message.
            int code = reply.optInt("resultCode", PAYMENT_FAILED);
            if (code != 0) {
                return HSPResult.getResult(DOMAIN, code, reply.optString("resultMessage"));
            }
            // The BI pay sequences are set and the purchase consumed only after the server accepts
            // it. On any earlier failure, Play's purchase is left unconsumed.
            HSPBip.setPaySeq(reply.optString("paySeq"));
            HSPBip.setPaytrPaySeq(purchase.optString("orderId"));
            GooglePlayPurchase.consume(activity, purchase.optString("purchaseToken"));
            return HSPResult.getSuccessResult(DOMAIN);
        } catch (Exception e) {
            Log.e(TAG, "purchase " + sku, e);
            return HSPResult.getResult(DOMAIN, PAYMENT_FAILED, String.valueOf(e));
        }
    }

    /** The product list of the payment server (an empty list on failure). */
    public static void requestProductInfos(final ProductInfosCB callback) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                // The list stays empty unless the server answers with resultCode 0, so the
                // callback always gets a list, never null.
                final List<HSPPaymentProductInfo> products = new ArrayList<HSPPaymentProductInfo>();
                HSPResult result;
                HSPCore core = HSPCore.getInstance();
                JSONObject reply = HSPServerRequest.get("PAYMENT", "products?gameNo=" + (core != null ? core.getGameNo() : 0));
                if (reply == null) {
                    result = HSPResult.getResult(DOMAIN, NETWORK_FAILED, "payment server not reached");
                } else if (reply.optInt("resultCode", PAYMENT_FAILED) != 0) {
                    result = HSPResult.getResult(DOMAIN, reply.optInt("resultCode", PAYMENT_FAILED), reply.optString("resultMessage"));
                } else {
                    JSONArray list = reply.optJSONArray("products");
                    // A missing products array gives an empty list with a success result, and an
                    // entry without a price gets 0.
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject p = list.optJSONObject(i);
                        products.add(new HSPPaymentProductInfo(p.optString("productId"), p.optString("productName"),
                                p.optString("currency"), p.optDouble("price", 0)));
                    }
                    result = HSPResult.getSuccessResult(DOMAIN);
                }
                final HSPResult r = result;
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProductInfos(products, r);
                    }
                });
            }
        });
    }

    /** Google Play's details of the skus (null on failure). */
    public static void requestGoogleIabProductInfos(final List<String> skus, final GooglePlayPurchase.GoogleProductInfoCB callback) {
        // The context is read on the calling thread. Without one, Play is not queried and the
        // callback gets null.
        final Context context = ResourceUtil.getContext();
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                final List<SkuDetails> details = context != null ? GooglePlayPurchase.getSkuDetails(context, skus) : null;
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProductInfos(details);
                    }
                });
            }
        });
    }
}
