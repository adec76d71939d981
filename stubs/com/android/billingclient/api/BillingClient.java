// Stand-in for the Play Billing library (com.android.billingclient, not served here): only what BillingHandeler calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the purchases of this device's store account in memory. It answers unpaid: a billing flow
 * ends as cancelled unless a test has called setPaysForTest(true).
 */
public class BillingClient {
    static final List<Purchase> purchases = new ArrayList<>();
    static boolean paysForTest = false;
    final PurchasesUpdatedListener listener;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /**
     * For tests only: whether the next billing flows are paid. Setting false also empties the
     * store account, so the next test starts unpaid.
     */
    public static synchronized void setPaysForTest(boolean pays) {
        paysForTest = pays;
        if (!pays) purchases.clear();
    }

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Answers OK at once on the caller's thread; the library binds to the Play Store service and
     * answers later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
    }

    /**
     * Ignores the type and returns every stored purchase, where the library filters by it.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<>(purchases));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku));
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /**
     * Shows nothing and calls the listener before returning, and the flow is paid only after
     * setPaysForTest(true); the library opens the Play purchase screen and reports later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = null;
        synchronized (BillingClient.class) {
            if (paysForTest) {
                Purchase purchase = new Purchase(params.skuDetails.getSku(), "token-" + (purchases.size() + 1));
                purchases.add(purchase);
                bought = new ArrayList<>();
                bought.add(purchase);
            }
        }
        listener.onPurchasesUpdated(new BillingResult(bought == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), bought);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledged = true;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }
}
