// Stand-in for the Play Billing library (com.android.billingclient, not served here): only what BillingHandeler calls.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String sku, purchaseToken;
    boolean acknowledged;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Always PURCHASED here, where the library can also report a pending state.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
