// Stand-in for the billing library's AcknowledgePurchaseResponseListener (only billing 4.0.0 is served, without Purchase.getSku()).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
