package com.taltavik.riextensions.iap;

import android.util.Base64;

import com.taltavik.riextensions.ExtensionManager;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Purchase hooks of IAP: marks a purchase flow as new or as an already owned item, and checks a
 * purchase before it is granted, by its token or by the store's signature against iap_publickey.
 */
public class IapUtil {

    /** The purchase must carry a purchase token. */
    public static final int VERIFY_TOKEN = 0;
    /** The purchase must also carry the store's SHA1withRSA signature of its JSON, made with the key of iap_publickey. */
    public static final int VERIFY_SIGNATURE = 1;

    /** True from the start of a purchase flow until it turns out to be an item already owned. */
    public static boolean newPurchase = false;

    public static void onPurchaseStarted(String sku) {
        newPurchase = true;
        IAP.log("purchase started: " + sku);
    }

    public static void setNewPurchase(boolean isNewPurchase) {
        newPurchase = isNewPurchase;
    }

    /** The signature check when iap_publickey is configured, the token check otherwise; the quantity does not change it. */
    public static int getVerificationType(int quantity) {
        return ExtensionManager.config.get("iap_publickey") != null ? VERIFY_SIGNATURE : VERIFY_TOKEN;
    }

    public static boolean isPurchaseValid(IAPPurchase purchase, int verificationType) {
        if (purchase == null || purchase.purchaseToken == null || purchase.purchaseToken.isEmpty()) {
            return false;
        }
        if (verificationType == VERIFY_SIGNATURE) {
            return verifySignature((String) ExtensionManager.config.get("iap_publickey"), purchase.originalJson, purchase.signature);
        }
        return true;
    }

    /** base64PublicKey is the app's X.509 RSA key (base64) from the Play Console. */
    private static boolean verifySignature(String base64PublicKey, String signedData, String signature) {
        if (signedData == null || signature == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            IAP.log("signature check failed: " + e);
            return false;
        }
    }
}
