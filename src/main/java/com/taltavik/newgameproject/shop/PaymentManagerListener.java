package com.taltavik.newgameproject.shop;

/**
 * Told how a payment ended: status 101 paid, 103 paid (restored purchase), 105 failed.
 */
public interface PaymentManagerListener {
    void onPaymentEvent(PaymentInformation paymentInformation, int status);
}
