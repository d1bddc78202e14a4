package com.selsalor.tools.xnotch_xoutof10.billing;

import android.app.Activity;
import android.content.Intent;

import store.billing.StoreBillingService;

/**
 * Runs in-app purchases through the store's billing service. A purchase answer comes back as an
 * activity result; the host activity hands it on through handleActivityResult.
 */
public class BillingHelper {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private boolean purchaseInProgress = false;
    private String purchaseSku;
    private int purchaseRequestCode;
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * Starts buying sku. The listener hears whether it was paid. Only one purchase may run at a
     * time; starting another meanwhile throws BillingException.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener, String extraData) throws BillingException {
        if (purchaseInProgress) {
            throw new BillingException("Purchase of " + purchaseSku + " is still in progress");
        }
        purchaseInProgress = true;
        purchaseSku = sku;
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        // The store stand-in answers at once with the result its purchase screen would return.
        Intent answer = StoreBillingService.purchase(sku, extraData);
        handleActivityResult(requestCode, Activity.RESULT_OK, answer);
    }

    /**
     * Returns false when the result is not the answer to the running purchase. A purchase counts
     * as paid only when the store answers paid for the very sku that was asked for.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!purchaseInProgress || requestCode != purchaseRequestCode) {
            return false;
        }
        purchaseInProgress = false;
        boolean paid = resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(StoreBillingService.RESPONSE_CODE, StoreBillingService.RESULT_NOT_PAID) == StoreBillingService.RESULT_PAID
                && purchaseSku.equals(data.getStringExtra(StoreBillingService.PRODUCT_ID));
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(purchaseSku, paid);
        }
        return true;
    }
}
