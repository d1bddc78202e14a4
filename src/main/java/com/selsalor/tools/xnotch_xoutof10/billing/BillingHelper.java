package com.selsalor.tools.xnotch_xoutof10.billing;

import android.app.Activity;

import store.billing.StoreBillingService;

/**
 * Runs in-app purchases through the store's billing service and tells the listener whether the
 * item was paid.
 */
public class BillingHelper {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    public static class BillingException extends Exception {
    }

    /**
     * Buys sku. The store stand-in answers at once, so no purchase is ever left running and the
     * BillingException that the caller catches is declared but never thrown.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener, String extraData) throws BillingException {
        listener.onPurchaseFinished(sku, StoreBillingService.purchase(sku));
    }
}
