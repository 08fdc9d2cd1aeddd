package com.ixrorio.hsp.payment.googleplay.v3;

import com.ixrorio.hsp.payment.googleplay.v3.model.SkuDetails;

import java.util.List;

/** Google Play billing (in-app billing v3). */
public class GooglePlayPurchase {

    public interface GoogleProductInfoCB {
        /** null on failure. */
        void onProductInfos(List<SkuDetails> skuDetails);
    }
}
