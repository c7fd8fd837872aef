// Stand-in for the billing library's BillingClientStateListener (only billing 4.0.0 is served, without Purchase.getSku()).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
