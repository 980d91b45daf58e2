/*
 * Holds the fields of one store purchase, all set once by the constructor and left public for
 * callers to read or change; toString gives a short form for logs.
 */
package com.taltavik.riextensions.iap;

/**
 * One Play purchase as IAP hands it out. billingPurchase is the store's own
 * com.android.billingclient.api.Purchase it was read from (null when built from a token alone).
 */
public class IAPPurchase {

    public String orderId;
    public String productId;
    public long purchaseTime;
    /** 1 = purchased, 2 = pending */
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public String originalJson;
    public Object billingPurchase;
    public String signature;
    public String packageName;

    /**
     * Each argument goes to the field of the same name, in the same order; nothing is checked, so
     * any object argument may be null.
     */
    public IAPPurchase(String orderId, String productId, long purchaseTime, int purchaseState, String developerPayload, String purchaseToken, String originalJson, Object billingPurchase, String signature, String packageName) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.billingPurchase = billingPurchase;
        this.signature = signature;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Only the order id, product id, time, state and token are printed; the payload, JSON,
        // signature, package name and store object are left out.
        return "IAPPurchase [orderId=" + orderId + ", productId=" + productId + ", purchaseTime=" + purchaseTime
                + ", purchaseState=" + purchaseState + ", purchaseToken=" + purchaseToken + "]";
    }
}
