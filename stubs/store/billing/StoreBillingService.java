package store.billing;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * A stand-in for the app store's billing service. No store is reachable here, so every purchase
 * request is answered "not paid". Only a test's own call to setPaidForTest can make it answer
 * "paid" for an item.
 */
public final class StoreBillingService {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final int RESULT_PAID = 0;
    public static final int RESULT_NOT_PAID = 1;

    private static final Set<String> paidSkus = new HashSet<String>();

    private StoreBillingService() {
    }

    /** For tests only: makes the stand-in answer paid (or again unpaid) for sku. */
    public static void setPaidForTest(String sku, boolean paid) {
        if (paid) {
            paidSkus.add(sku);
        } else {
            paidSkus.remove(sku);
        }
    }

    /**
     * Asks the store to buy sku. The answer is the result data that the store's purchase screen
     * hands back: RESPONSE_CODE, and for a paid item its PRODUCT_ID and DEVELOPER_PAYLOAD.
     */
    public static Intent purchase(String sku, String developerPayload) {
        Intent answer = new Intent();
        if (paidSkus.contains(sku)) {
            answer.putExtra(RESPONSE_CODE, RESULT_PAID);
            answer.putExtra(PRODUCT_ID, sku);
            answer.putExtra(DEVELOPER_PAYLOAD, developerPayload);
        } else {
            answer.putExtra(RESPONSE_CODE, RESULT_NOT_PAID);
        }
        return answer;
    }
}
