package com.telnevex.conversationdelete;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Implemented by each activity that owns a BillingHandeler; it hears about completed purchases.
 */
public interface BillingInterface {
    /**
     * This may receive null when no product details were fetched first.
     */
    public void onSkuListGet(List<SkuDetails> skuDetailsList);
    public void onPurchase();
}
