/*
 * Robolectric tests of the IAP facade and IapUtil with no store reachable. setUp configures a
 * freshly generated RSA public key, starts InitTracker, waits for any billing thread left by an
 * earlier init and then resets IAP, so each test's IAP.init starts from clean state. Blocking IAP
 * calls run off the test thread with a 30-second limit. Without a store, products come back null,
 * a purchase returns null with code 105, and consuming an unknown token returns 104.
 */
package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    /**
     * Key pair that signs the test purchases; its public half is configured as iap_publickey.
     */
    private KeyPair storeKey;

    @Before
    public void setUp() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.context = ExtensionManager.activity = a;
        ExtensionManager.appContext = a.getApplicationContext();
        storeKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        DictionaryKeyValue config = new DictionaryKeyValue();
        // The public key is passed as Base64 of its X.509 encoding, with no line breaks.
        config.put("iap_publickey", Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP));
        ExtensionManager.setConfiguration(config);
        InitTracker.startTracking();
        // Joining the billing thread before reset keeps an earlier test's init from changing state
        // after the reset.
        if (IapImpl.billingThread != null) IapImpl.billingThread.join();
        IAP.reset();
    }

    /** Runs a blocking IAP call off the main thread, as the game does, and fails instead of hanging. */
    private static <T> T within(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get(30, TimeUnit.SECONDS);
    }

    @Test
    public void getProductsAfterInitAnswersNoStoreDetails() throws Exception {
        IAP.init();
        IAPProduct[] products = within(() -> IAP.getProducts(new String[]{"coins_100", "no_ads"}));
        // The result keeps one slot per requested id, and both slots are null because no details
        // came back.
        assertArrayEquals(new IAPProduct[2], products);
    }

    @Test
    public void purchaseProductAnswersUnpaid() throws Exception {
        IAP.init();
        IAP.setPendingPurchases(new IAP.PendingPurchases() {
            public void onPurchased(String sku, String extra, IAPPurchase purchase) {}
            public void onPurchaseError(String sku, String extra, IAPPurchase purchase) {}
        });
        assertNull(within(() -> IAP.purchaseProduct("coins_100", "", true)));
        assertEquals(105, IAP.getLastResultCode());
    }

    @Test
    public void consumeOfUnknownTokenReportsNotOwned() throws Exception {
        IAP.init();
        assertEquals(104, (int) within(() -> IAP.consume("unknown-token")));
    }

    @Test
    public void purchaseIsValidOnlyWithTheStoreSignature() throws Exception {
        // The signature is made over this JSON's exact UTF-8 bytes, so any change to the text must
        // break it, as the last assertion shows by swapping the product id.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_100\",\"purchaseToken\":\"tok\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(storeKey.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        int type = IapUtil.getVerificationType(0);

        // A null purchase counts as invalid rather than throwing.
        assertFalse(IapUtil.isPurchaseValid(null, type));
        assertTrue(IapUtil.isPurchaseValid(toIapPurchase(new Purchase(json, signature)), type));
        assertFalse(IapUtil.isPurchaseValid(toIapPurchase(new Purchase(json.replace("coins_100", "coins_999"), signature)), type));
    }

    private static IAPPurchase toIapPurchase(Purchase p) {
        return new IAPPurchase(p.getOrderId(), p.getSkus().get(0), p.getPurchaseTime(), p.getPurchaseState(), p.getDeveloperPayload(), p.getPurchaseToken(), p.getOriginalJson(), p, p.getSignature(), p.getPackageName());
    }

    @Test
    public void pendingPurchasesExpireAfterTwelveHours() {
        long now = System.currentTimeMillis();
        // Entries are stored as sku:savedAtMillis joined by |; old is 1000 ms past the expiry and
        // new was just saved.
        Storage.save("pendingPurchasesSku", "old:" + (now - IapImpl.PENDING_EXPIRY_MS - 1000) + "|new:" + now);
        assertFalse(IapImpl.getInstance().isPendingPurchase("old"));
        assertTrue(IapImpl.getInstance().isPendingPurchase("new"));
        // Checking also drops the expired entry from storage, leaving only new's entry.
        assertEquals("new:" + now, Storage.get("pendingPurchasesSku", null));
    }
}
