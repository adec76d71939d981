/*
 * Connects to Play Billing, starts purchases, acknowledges completed ones and answers whether the
 * premium product is owned. init builds the client with this object as its purchase listener, so
 * init must run before isPremium, purchase or destroy, which all use that client. purchase looks
 * up product details and opens the buy sheet. The outcome returns through onPurchasesUpdated,
 * which acknowledges and, once premium is owned, calls back into the owning activity.
 */
package com.telnevex.conversationdelete;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Wraps the Play Billing client for the activity that owns it, which is also its BillingInterface.
 * Premium is owning the "forever_message_delete" product.
 */
public class BillingHandeler implements PurchasesUpdatedListener {
    static final String PREMIUM_SKU = "forever_message_delete";
    Activity activity;
    BillingInterface billingInterface;
    BillingClient billingClient;
    List<SkuDetails> skuDetailsList;

    public BillingHandeler(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException when the activity does not implement
        // BillingInterface, so that rule is enforced at construction.
        billingInterface = (BillingInterface) activity;
    }

    public void init() {
        // With pending purchases enabled, a purchase still awaiting payment arrives in PENDING
        // state; isPremium and acknowledge both skip it until it becomes PURCHASED.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Acknowledges purchases already held and still unacknowledged, so one that
                    // completed while no callback handled it is caught on the next connect.
                    acknowledge(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("billing", "disconnected");
            }
        });
    }

    /**
     * Asks the billing client for the purchases it holds on every call, so a purchase made through
     * another handler counts at once.
     */
    public boolean isPremium() {
        List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Both the product id and the PURCHASED state must match, so a pending premium
                // purchase answers false.
                if (purchase.getSku().equals(PREMIUM_SKU) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    return true;
                }
            }
        }
        return false;
    }

    public void purchase(String sku) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // On an error code or an empty list nothing happens, and no callback reaches the
                // activity.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                    // Kept so onPurchasesUpdated can pass it to the activity; only the one
                    // requested product is asked for, so get(0) launches that product.
                    skuDetailsList = list;
                    billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed purchase arrives with another response code and is ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            acknowledge(purchases);
            // Premium is judged from a fresh query rather than the list passed in, so buying any
            // other product does not unlock it.
            if (isPremium()) {
                billingInterface.onPurchase();
                billingInterface.onSkuListGet(skuDetailsList);
            }
        }
    }

    /**
     * Play refunds a purchase that is not acknowledged within three days.
     */
    void acknowledge(List<Purchase> purchases) {
        if (purchases == null) return;
        for (Purchase purchase : purchases) {
            // Already acknowledged and pending purchases are skipped; each acknowledgement result
            // is only logged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.i("billing", "acknowledged: " + billingResult.getResponseCode());
                    }
                });
            }
        }
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
