// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (no store in this build).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
