package com.android.vending.billing;

/** Test-only: the buyer pays in the Play billing stand-in (it answers unpaid otherwise). */
public final class PaidPlay {

    public static void set(boolean paid) {
        InAppBillingService.sPayment = paid ? new InAppBillingService.PaymentStep() {
            @Override
            public boolean pay(String packageName, String sku) {
                return true;
            }
        } : new InAppBillingService.PaymentStep() {
        };
    }
}
