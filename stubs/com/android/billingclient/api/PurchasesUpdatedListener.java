// Stand-in for the billing library's PurchasesUpdatedListener (only billing 4.0.0 is served, without Purchase.getSku()).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
