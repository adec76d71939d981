// Stand-in for the Play Billing library (com.android.billingclient, not served here): only what BillingHandeler calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
