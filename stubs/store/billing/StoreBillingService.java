package store.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * A stand-in for the app store's billing service. No store is reachable here, so every purchase
 * request is answered "not paid". Only a test's own call to setPaidForTest can make it answer
 * "paid" for an item.
 */
public final class StoreBillingService {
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

    /** Asks the store to buy sku; true only when the store answers paid. */
    public static boolean purchase(String sku) {
        return paidSkus.contains(sku);
    }
}
