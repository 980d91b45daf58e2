package com.taltavik.newgameproject.shop;

/**
 * One payment request. paymentType: 0 gold, 1 cash, 2 real money (in-app purchase), 4 build time.
 * source is the purchase level the cost was computed for.
 */
public class PaymentInformation {
    public int gameMode;
    public String itemId;
    public int level;
    public int paymentType;
    public int source;
    public PaymentManagerListener listener;
    public float amount;
    /** Token of the store purchase; null for currency payments. */
    public String purchaseToken;

    public PaymentInformation(int gameMode) {
        this.gameMode = gameMode;
    }

    public void set(String itemId, int level, int paymentType, int source, PaymentManagerListener listener, float amount) {
        this.itemId = itemId;
        this.level = level;
        this.paymentType = paymentType;
        this.source = source;
        this.listener = listener;
        this.amount = amount;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
