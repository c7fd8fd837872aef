// Stand-in for the billing library's SkuDetailsResponseListener (only billing 4.0.0 is served, without Purchase.getSku()).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
