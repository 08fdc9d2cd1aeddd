/*
 * Turns the payment library's purchase result into JavaNativeListener calls: a null result gives
 * onFailure(-1), code 0 gives onSuccess, and any other code goes to onFailure unchanged.
 */
package com.garnevo.marveltsumtsum;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.payment.HSPPayment;

public class PurchaseCBImpl implements HSPPayment.PurchaseCB {

    private JavaNativeListener listener;

    public PurchaseCBImpl(JavaNativeListener listener) {
        this.setListener(listener);
    }

    public JavaNativeListener getListener() {
        return listener;
    }

    /**
     * The listener is used without a null check, so it must be set before a purchase completes.
     */
    @Override
    public void onPurchase(HSPResult hspResult, Object object) {
        if(hspResult == null) {
            listener.onFailure(-1);
        } else if (hspResult.getCode() == 0) {
            listener.onSuccess();
        } else {
            listener.onFailure(hspResult.getCode());
        }
    }

    public void setListener(JavaNativeListener listener) {
        this.listener = listener;
    }

}
