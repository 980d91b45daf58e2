/*
 * Routes a PaymentInformation by its paymentType and reports the outcome through notify. Gold and
 * cash payments are settled at once by ShopManagerV2.spend. Build-time payments spend gold and
 * then finish the item's build. Real-money payments run the store call on a separate thread and
 * post the result back through Gdx.app.postRunnable, so a store purchase's listener is called on
 * the render thread, not the worker. Unknown payment types fail at once.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;

import com.badlogic.gdx.Gdx;

/**
 * Carries out payments: currency payments are taken from the wallet, real-money payments go
 * through the store (on a worker thread; the answer comes back on the render thread), build-time
 * payments finish a running build for gold. The listener hears 101 (paid) or 105 (failed).
 */
public class PaymentManager {
    public static final int STATUS_PAID = 101;
    public static final int STATUS_RESTORED = 103;
    public static final int STATUS_FAILED = 105;

    public static void processPayment(final PaymentInformation info) {
        switch (info.paymentType) {
            case 0:
            case 1:
                // paymentType doubles as spend's currency index (0 gold, 1 cash). spend returns
                // true without touching the wallet when amount is zero or less, so a free item
                // reports paid.
                notify(info, ShopManagerV2.spend(info.paymentType, info.amount) ? STATUS_PAID : STATUS_FAILED);
                break;
            case 2:
                purchaseInStore(info);
                break;
            case 4:
                // Speeding up a build costs one gold per minute left.
                if (ShopManagerV2.spend(0, info.amount)) {
                    // The build is finished only after the gold was taken; a failed spend leaves
                    // it running.
                    ItemBuilder.finish(info.itemId);
                    notify(info, STATUS_PAID);
                } else {
                    notify(info, STATUS_FAILED);
                }
                break;
            default:
                notify(info, STATUS_FAILED);
        }
    }

    public static void purchaseInStore(final PaymentInformation info) {
        // Without a ready store the request fails on the caller's thread after a message, and no
        // thread is started.
        if (Game.iapDisabled || !IAP.initialized) {
            PlatformService.showMessage("Store unavailable", "Purchases are not available right now.");
            notify(info, STATUS_FAILED);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = STATUS_FAILED;
                try {
                    // When IAPManager has no product id for the item, the item id itself is sent
                    // as the SKU.
                    String sku = IAPManager.getProductId(info.itemId);
                    IAPPurchase purchase = IAP.purchaseProduct(sku != null ? sku : info.itemId, info.itemId, true);
                    // A purchase counts as paid only with a token, which is kept on info where
                    // getPurchaseToken returns it.
                    if (purchase != null && purchase.purchaseToken != null) {
                        info.purchaseToken = purchase.purchaseToken;
                        status = STATUS_PAID;
                    }
                } catch (Throwable t) {
                    // Any exception or error from the store call leaves status at failed, so the
                    // listener is still told.
                    t.printStackTrace();
                }
                final int result = status;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        PaymentManager.notify(info, result);
                    }
                });
            }
        }, "payment").start();
    }

    /**
     * With a null listener the payment still changes wallet and build but reports nothing.
     */
    public static void notify(PaymentInformation info, int status) {
        if (info.listener != null) {
            info.listener.onPaymentEvent(info, status);
        }
    }
}
