// Stand-in for Play Billing's ConsumeResponseListener (no store in this build).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
