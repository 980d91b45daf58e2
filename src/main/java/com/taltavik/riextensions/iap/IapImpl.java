/*
 * Wraps the Play Billing client behind blocking calls: each asynchronous request is started, and
 * the caller then sleeps in one-second polls on a field that the matching callback sets (querying
 * for product details, purchaseDone for the purchase flow, consumeResult for consumes). Purchases
 * reported by the store are kept in purchasesBySku under their first SKU, refilled by
 * queryPurchases and updated by onPurchasesUpdated, and purchased ones are acknowledged as they
 * are stored. Pending purchases live in Storage under pendingPurchasesSku as "sku:timeMillis"
 * entries joined by "|" and stop counting after PENDING_EXPIRY_MS. mapResponseCode turns raw
 * billing codes into the 101–105 codes callers see.
 */
package com.taltavik.riextensions.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IapImpl implements PurchasesUpdatedListener {


    /**
     * Shared singleton; releaseInstance clears it and getInstance recreates it lazily without
     * locking.
     */
    public static IapImpl instance = null;

    public BillingClient billingClient;

    /**
     * Busy flag for querySkuDetails: set just before the asynchronous query and cleared by the
     * listener from createSkuDetailsListener.
     */
    public boolean querying = false;

    /** Set once onPurchasesUpdated has handled the running purchase flow */
    public boolean purchaseDone = false;
    public Activity activity;
    /**
     * Static, so while one setup or retry thread is alive the connection callbacks start no other.
     */
    public static Thread billingThread;

    /**
     * Raw billing response code: -1 before any result and 105 while a consume waits;
     * mapResponseCode turns both into 105.
     */
    public int lastResponseCode = -1;

    /**
     * Maps a SKU string to the IAPPurchase last stored for it.
     */
    public DictionaryKeyValue purchasesBySku;

    /**
     * 43,200,000 ms, which is 12 hours after an entry's stored time, is when a pending entry stops
     * counting.
     */
    public static final Long PENDING_EXPIRY_MS = 43200000l;
    public IAP.PendingPurchases pendingPurchases;
    /**
     * -1 means no consume answer yet; consume polls until the callback writes the response code
     * here.
     */
    public int consumeResult = -1;


    public IapImpl() {
        this.purchasesBySku = new DictionaryKeyValue();
    }

    public static void releaseInstance() {
        if(instance!=null){
            instance.activity = null;
        }
        instance = null;
    }

    public void init() {
        // The cast requires ExtensionManager.context to be an Activity, and the same object is
        // kept for launching billing flows.
        BillingClient.Builder builder = BillingClient.newBuilder(this.activity = (Activity) ExtensionManager.context);
        builder.enablePendingPurchases();
        // Registering this object routes purchase flow results to onPurchasesUpdated.
        builder.setListener(this);
        this.billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {


            @Override
            public void onBillingServiceDisconnected() {
                try {
                    // Once initialized, or while a setup or retry thread is alive, a disconnect
                    // starts no new retry.
                    if (IAP.initialized || (billingThread != null && billingThread.isAlive())) {
                        return;
                    }
                    final BillingClientStateListener stateListener = this;
                    billingThread = new Thread(new Runnable() {

                        @Override
                        public void run() {

                            log("onBillingServiceDisconnected: Retrying");
                            if (billingClient != null) {
                                // Reconnects with the same listener, so a later setup result comes
                                // back into onBillingSetupFinished; a null client after
                                // endConnection skips the retry.
                                billingClient.startConnection(stateListener);
                            }
                        }
                    });
                    billingThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onBillingSetupFinished(final @NonNull BillingResult billingResult) {

                // Same guard as the disconnect path, so only one setup thread runs and a repeated
                // callback after init is ignored.
                if (IAP.initialized || (billingThread != null && billingThread.isAlive())) {
                    return;
                }

                try {
                    billingThread = new Thread(new Runnable() {

                        @Override
                        public void run() {

                            int responseCode = billingResult.getResponseCode();
                            log("onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
                            // A failed setup is only logged; the purchase query still runs and IAP
                            // is marked initialized either way, so waiting callers are released
                            // even without a working connection.
                            if (responseCode == 0) {
                                log("onBillingSetupFinished: Successful");
                            } else {
                                log("onBillingSetupFinished: Failed Retrying");
                            }
                            // Filling purchasesBySku before markInitialized means callers released
                            // from waitForInit already see owned purchases.
                            queryPurchases();
                            IAP.markInitialized();

                        }
                    });
                    billingThread.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs right away, before the asynchronous setup finishes, pruning pending entries past
        // the expiry.
        this.removeExpiredPending();
    }

    public final boolean isPendingPurchase(String skuId) {

        try {
            removeExpiredPending();

            // The text "null" is the stored marker for an empty list and also the default when the
            // key is missing.
            String skuList = Storage.get("pendingPurchasesSku", "null");
            if (!skuList.equalsIgnoreCase("null")) {
                String[] skuArray = skuList.split("\\|");
                for (String skuName : skuArray) {
                    // SkuName:PurchaseTime
                    String[] skuPurchaseTime = skuName.split(":");
                    // Entries without a time part are skipped; a non-numeric time throws, and the
                    // silent catch returns false.
                    if (skuPurchaseTime.length > 1) {
                        long timeOfPurchase = Long.parseLong(skuPurchaseTime[1]);
                        // Example: an entry stored at time T counts as pending while now is below
                        // T + 43,200,000, and the SKU compare ignores case.
                        if ((timeOfPurchase + PENDING_EXPIRY_MS) > System.currentTimeMillis() && skuPurchaseTime[0].equalsIgnoreCase(skuId)) {
                            return true;
                        }
                    }

                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public final void logPurchaseAnalytics(final String skuId) {

        // Handed to AnalyticsManager.runAsync because getProductInfo blocks on querySkuDetails
        // until the store answers.
        AnalyticsManager.runAsync(new Runnable() {
            @Override
            public void run() {

                IAPProduct[] productInfo = getProductInfo(new String[]{skuId});
                if (productInfo != null && productInfo.length > 0) {
                    IAPProduct product = productInfo[0];
                    // The store's formatted price string is turned into a number by
                    // Utility.parsePriceToCents, used in both events below.
                    double productPrice = Utility.parsePriceToCents(product.price);
                    DictionaryKeyValue purchaseInfo = new DictionaryKeyValue();
                    purchaseInfo.put("productName", product.name);
                    purchaseInfo.put("productId", product.productId);
                    purchaseInfo.put("productQuantity", 1);
                    purchaseInfo.put("productPrice", productPrice);
                    // The order id comes from the product's stored purchase, which getProductInfo
                    // takes from purchasesBySku, filled by storePurchases before
                    // onPurchasesUpdated calls this.
                    purchaseInfo.put("productTransactionId",product.purchase.orderId);
                    purchaseInfo.put("mappedISO4217CountryCode", product.currencyCode);
                    purchaseInfo.put("countryCode", ExtensionManager.countryCode);

                    DictionaryKeyValue customParams = new DictionaryKeyValue();
                    customParams.put("mappedISO4217CountryCode", product.currencyCode);

                    // Sends the once-per-process finished event through IAP, then the purchase
                    // event itself with the same price, currency and order id.
                    IAP.logPurchaseFinished(purchaseInfo);
                    AnalyticsManager.logPurchase(product.name, product.productId, 1, productPrice, product.currencyCode, product.purchase.orderId,customParams);
                }
            }
        });
    }

    public void endConnection() {

        if (this.billingClient != null) {
            this.billingClient.endConnection();
        }
        // With the field nulled, the retry thread in the disconnect callback skips
        // startConnection.
        this.billingClient = null;
    }

    public final void storePurchases(List<Purchase> list) {
        if (list != null) {
            for (Purchase purchase : list) {
                IAPPurchase purchaseObj = null;
                if (purchase != null) {

                    // Only the first SKU of each purchase is kept, and it is also the map key
                    // below, so a purchase with several SKUs is filed under that one alone.
                    purchaseObj = new IAPPurchase(purchase.getOrderId(), purchase.getSkus().get(0), purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getDeveloperPayload(), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase, purchase.getSignature(), purchase.getPackageName());

                    // 1 = purchased
                    if(purchase.getPurchaseState() == 1){
                        // acknowledgePurchase itself skips purchases that are already
                        // acknowledged.
                        acknowledgePurchase(purchase);
                    }
                }
                if (purchaseObj != null) {
                    // A newer purchase of the same SKU replaces the earlier entry.
                    this.purchasesBySku.put(purchase.getSkus().get(0), purchaseObj);
                }
            }
        }
    }

    public IAPPurchase purchaseProduct(final String skuId, String extra, int quantity, boolean showSuccessDialog) {
        try {
            // Both are reset so the wait and the switch below only see results from this flow.
            this.purchaseDone = false;
            this.lastResponseCode = -1;
            // Stays true unless the 101 branch confirms a purchased state; a 103 with a stored
            // purchase keeps it true.
            boolean alreadyPurchased = true;

            DictionaryKeyValue skuDetailsMap = this.querySkuDetails(new String[]{skuId});

            // If the store returns no details for the SKU, no flow is launched and null is
            // returned without a dialog.
            if (skuDetailsMap.containsKey(skuId)) {

                BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                flowParamsBuilder.setSkuDetails((SkuDetails) skuDetailsMap.get(skuId));
                BillingFlowParams purchaseFlowParams = flowParamsBuilder.build();
                // Results arrive asynchronously in onPurchasesUpdated, which sets lastResponseCode
                // and then purchaseDone.
                billingClient.launchBillingFlow(this.activity, purchaseFlowParams);

                // Polls once per second with no timeout until onPurchasesUpdated sets
                // purchaseDone.
                while (!this.purchaseDone) {
                    Utility.sleepMillis(1000);
                }

                // Reads whatever entry is stored for this SKU, which after a 103 can be the
                // purchase made earlier.
                IAPPurchase iAPPurchase = this.getPurchaseBySku(skuId);
                Purchase purchase = null;
                if (iAPPurchase != null && iAPPurchase.billingPurchase != null)
                    purchase = (Purchase) iAPPurchase.billingPurchase;

                // Example: raw billing code 0 maps to 101 and goes through the state checks, 1
                // maps to 102 and shows the cancel dialog, and 7 maps to 103.
                switch (this.getLastResultCode()) {
                    case 103:
                        // Already owned: continues as an earlier purchase, without one it fails below
                        if (purchase != null) {
                            break;
                        }
                    // Reached directly on 101, or by falling through from 103 when no purchase is
                    // stored, which then shows the failure dialog.
                    case 101:
                        if (purchase == null) {
                            IAP.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@games.example", new String[]{"Ok"}, null, null);
                            return null;
                        }
                        int purchaseState = purchase.getPurchaseState();
                        // 1 = purchased, 2 = pending
                        if (purchaseState != 1) {
                            if (purchaseState == 2) {
                                // Each SKU of a pending purchase is written to storage, so its
                                // later update in onPurchasesUpdated takes the pending branch.
                                for (int i = 0; i < purchase.getSkus().size(); i++) {
                                    addPendingPurchase(purchase.getSkus().get(i));
                                }
                                IAP.showDialog(9999, "Pending", "Purchase pending. Waiting for verification.", new String[]{"Ok"}, null, null);
                                return null;
                            }
                            IAP.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@games.example", new String[]{"Ok"}, null, null);
                            return null;
                        }
                        alreadyPurchased = false;
                        break;
                    case 102:
                        IAP.showDialog(9999, "Failed", "Purchase cancelled.", new String[]{"Ok"}, null, null);
                        return null;
                    default:
                        IAP.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@games.example", new String[]{"Ok"}, null, null);
                        return null;
                }

                // Failures from the tracking call are swallowed so they cannot change the purchase
                // result.
                if (purchase != null) {

                    try {//for sending af purchase event
                        AppsFlyerAnalytics.logPurchase(purchase.getSkus().get(0), purchase.getSignature(), purchase.getOriginalJson());
                    } catch (Exception e) {

                    }
                }

                // quantity selects the verification type; a purchase that fails validation gets
                // the failure dialog and lastResponseCode is reset to -1, so getLastResultCode
                // then reports 105.
                if (IapUtil.isPurchaseValid(iAPPurchase, IapUtil.getVerificationType(quantity))) {

                    if (alreadyPurchased) {
                        // Tells IapUtil this result is not a new purchase.
                        IapUtil.setNewPurchase(false);
                        if (showSuccessDialog) {
                            IAP.showDialog(9999, "Success", "You have already purchased this item.", new String[]{"Ok"}, null, null);
                        }
                    } else {
                        if (showSuccessDialog) {
                            IAP.showDialog(9999, "Success", "Purchase Successful, Thank you!", new String[]{"Ok"}, null, null);
                        }
                    }

                    return iAPPurchase;
                }

                IAP.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@games.example", new String[]{"Ok"}, null, null);
                this.lastResponseCode = -1;

                return null;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Utility.logError("IAP->purchaseProduct", e);
        }
        // Reached after an exception, or when the store had no details for the SKU.
        return null;
    }

    public final void removeExpiredPending() {
        try {
            String skuList = Storage.get("pendingPurchasesSku", "null");
            StringBuilder newList = new StringBuilder();
            // Rebuilds the list from entries that are not yet expired and writes it back joined by
            // "|" without the trailing separator.
            if (!skuList.equalsIgnoreCase("null")) {
                //Remove Expired Pending Purchase
                String[] skuArray = skuList.split("\\|");
                for (String skuName : skuArray) {
                    // SkuName:PurchaseTime
                    String[] skuPurchaseTime = skuName.split(":");
                    // Entries without a time part are dropped from the rewritten list.
                    if (skuPurchaseTime.length > 1) {
                        long timeOfPurchase = Long.parseLong(skuPurchaseTime[1]);
                        if ((timeOfPurchase + PENDING_EXPIRY_MS) > System.currentTimeMillis()) {
                            newList.append(skuName).append("|");
                        }
                    }
                }
                // Example: "a:100|b:200" where only b is still in its 12-hour window is saved as
                // "b:200".
                Storage.save("pendingPurchasesSku", newList.toString().substring(0, newList.toString().length() - 1));
            }
        } catch (Exception e) {

        }
    }

    public final void removePendingPurchase(String skuId) {
        // SkuName:PurchaseTime
        try {
            String skuList = Storage.get("pendingPurchasesSku", "null");
            StringBuilder newList = new StringBuilder();
            if (!skuList.equalsIgnoreCase("null")) {
                //Remove the given sku
                String[] skuArray = skuList.split("\\|");
                for (String skuNameTimeStamp : skuArray) {
                    String[] splittedValue = skuNameTimeStamp.split(":");
                    // Compares the SKU part without regard to case; every entry for that SKU is
                    // removed, whatever its time.
                    if (!splittedValue[0].equalsIgnoreCase(skuId)) {
                        newList.append(skuNameTimeStamp).append("|");
                    }
                }
                // An emptied list is stored as the "null" marker rather than an empty string.
                if (newList.length() == 0) {
                    Storage.save("pendingPurchasesSku", "null");
                    return;
                }
                Storage.save("pendingPurchasesSku", newList.toString().substring(0, newList.toString().length() - 1));
            }
        } catch (Exception e) {
        }
    }

    public void setPendingPurchases(IAP.PendingPurchases pendingPurchases) {
        // A null argument leaves the current listener in place.
        if (pendingPurchases != null) {
            this.pendingPurchases = pendingPurchases;
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchaseList) {

        try {
            // Recorded first so the waiting purchaseProduct reads this flow's code once
            // purchaseDone is set.
            this.lastResponseCode = billingResult.getResponseCode();
            // Stores and acknowledges the returned purchases before any callback reads them
            // through getPurchaseBySku.
            this.storePurchases(purchaseList);
            final Purchase purchase = (purchaseList != null && purchaseList.size() > 0) ? purchaseList.get(0) : null;
            int responseCode = this.lastResponseCode;
            if (purchase != null) {
                final String sku = purchase.getSkus().get(0);
                // SKUs still listed as pending take this branch, which does not set purchaseDone.
                if (isPendingPurchase(sku)) {  //Pending Purchase
                    if (pendingPurchases != null) {
                        if (purchase.getPurchaseState() == 1) {
                            // The listener runs on its own thread because getProductTitle blocks
                            // on a store query.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                  pendingPurchases.onPurchased(sku, getProductTitle(sku), getPurchaseBySku(sku));
                                }
                            }).start();
                        }
                    }
                    // Only a purchased state logs analytics and clears the pending entry; a
                    // still-pending update leaves it to expire.
                    if (purchase.getPurchaseState() == 1) {
                        logPurchaseAnalytics(sku);
                        removePendingPurchase(sku);
                    }
                } else {
                    this.purchaseDone = true;
                    logPurchaseAnalytics(sku);
                }
            } else {
                this.purchaseDone = true;
                if (pendingPurchases != null) {
                    // With no purchase in the update, the error listener is called only for raw
                    // code 6, with every argument null; other codes just end the wait.
                    if (responseCode == 6) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                               pendingPurchases.onPurchaseError(null, null, null);
                            }
                        }).start();
                    }
                }
            }

        } catch (Exception e) {
            // Set here as well so the wait in purchaseProduct ends even when handling throws.
            this.purchaseDone = true;
            log("onPurchasesUpdated: " + e);
            e.printStackTrace();
        }
    }

    public final void acknowledgePurchase(Purchase purchase) {
        try {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {

                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                }
            };

            // Acknowledges only purchased entries that are not yet acknowledged; the response is
            // ignored and exceptions are swallowed.
            if (purchase.getPurchaseState() == 1) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

        } catch (Exception e) {

        }

    }

    public final void addPendingPurchase(String sku) {
        //SkuName:PurchaseTime
        String pendingSkuList = Storage.get("pendingPurchasesSku", "null");
        // Adds a "sku:time" entry after a "|" separator; with the "null" marker the entry replaces
        // it and becomes the whole list.
        if (!pendingSkuList.equalsIgnoreCase("null")) {
            if (!Arrays.asList(pendingSkuList.split("\\|")).contains(sku)) {
                pendingSkuList += ("|" + (sku + ":" + System.currentTimeMillis()));
            }
        } else {
            pendingSkuList = sku + ":" + System.currentTimeMillis();
        }
        Storage.save("pendingPurchasesSku", pendingSkuList);
    }

    public final void resetPurchases() {
        if (this.purchasesBySku != null) {
            this.purchasesBySku.clear();
        } else {
            this.purchasesBySku = new DictionaryKeyValue();
        }
    }

    /** Consumes a purchase and waits for the billing response code */
    public int consume(IAPPurchase purchase) {
        // 105 is also what mapResponseCode returns for any code it does not list, so a consume
        // reads as 105 until a real answer arrives.
        this.lastResponseCode = 105;
        this.consumeResult = -1;

        try {
            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
            builder.setPurchaseToken(purchase.purchaseToken);
            ConsumeParams consumeParams = builder.build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    // Refreshes purchasesBySku after each consume response, success or not, before
                    // the code is published.
                    queryPurchases();
                    int respCode = billingResult.getResponseCode();
                    lastResponseCode = respCode;
                    // Writing consumeResult ends the polling loop below.
                    consumeResult = respCode;

                    if (billingResult.getResponseCode() == 0) {
                        log("Successfully consumed purchase: " + purchase);
                    } else {
                        log("Error consuming consuming purchase " + purchase);
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);

            // Polls once per second with no timeout until the consume callback answers.
            while ( this.consumeResult == -1 ) {
                Utility.sleepMillis(1000);
            }

            return mapResponseCode(lastResponseCode);

        } catch ( Exception e ) {
            e.printStackTrace();
            Utility.logError("IAP->consume", e);
            // An exception maps raw code 6, which falls to the default and returns 105.
            return mapResponseCode(6);
        }
    }

    public final String getProductTitle(String skuId) {
        // Blocks on a store query for one SKU; returns null when the store has no details for it.
        DictionaryKeyValue skuDetailsMap = querySkuDetails(new String[]{skuId});
        SkuDetails skuDetails = (SkuDetails) (skuDetailsMap.get(skuId));
        if (skuDetails != null) {
            return skuDetails.getTitle();
        }
        return null;
    }

    public IAP.PendingPurchases getPendingPurchasesListener() {
        return this.pendingPurchases;
    }

    /** Queries the server and returns one product object per product id */
    public IAPProduct[] getProductInfo(String[] productIds) {
        DictionaryKeyValue skuDetailsMap = querySkuDetails(productIds);
        // The result keeps the length and order of productIds; ids the store does not list stay
        // null.
        IAPProduct[] array = new IAPProduct[productIds.length];
        int i = 0;
        for ( ; i < productIds.length; i++ ) {
            SkuDetails skuDetails = (SkuDetails) skuDetailsMap.get(productIds[i]);
            if (skuDetails != null) {
                log("product iad: " + skuDetails.toString());

                String productId = skuDetails.getSku();
                String price = skuDetails.getPrice();
                String currencyCode = skuDetails.getPriceCurrencyCode();
                String description = skuDetails.getDescription();
                String name = skuDetails.getTitle();
                IAPPurchase purchases = getPurchaseBySku(productIds[i]);
                // The SKU type string fills the originalJson parameter, which the IAPProduct
                // constructor does not store; priceMicros is the store price in millionths of the
                // currency unit.
                array[i] = new IAPProduct(name, productId, description, price, currencyCode, purchases, skuDetails.getType(), skuDetails.getPriceAmountMicros());
                array[i].storeDetails = skuDetails;
            }
        }
        return array;
    }

    public final IAPPurchase getPurchaseBySku(String skuId) {
        // Null when no purchase is stored for the SKU.
        IAPPurchase purchase = (IAPPurchase) this.purchasesBySku.getOrDefault(skuId, null);
        return purchase;
    }

    /** Prints message to logs */
    public static void log(String message) {
        Debug.log("IAP >> " + message);
    }

    public final void queryPurchases() {
        try {
            // Synchronous query of in-app purchases; only a non-null result replaces the map, so
            // after a failure the old entries stay.
            Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");

            if (result != null) {
                List<Purchase> purchases = result.getPurchasesList();
                this.resetPurchases();
                storePurchases(purchases);
            }
        } catch ( Exception e ) {
            Debug.log("Exception at getPurchaseInfo: " + e.getMessage());
        }
    }

    /** Gets the last billing response mapped to an IAP result code */
    public int getLastResultCode() {
        return mapResponseCode(lastResponseCode);
    }

    /** Queries server to get Product Objects */
    public final DictionaryKeyValue querySkuDetails(String[] productIds) {
        // Waits out any running query first, since one querying flag serves one request at a time.
        while ( querying ) {
            Utility.sleepMillis(1000);
        }

        List<String> productIdList = new ArrayList<String>(Arrays.asList(productIds));

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productIdList);
        builder.setType("inapp");

        // Set just before the asynchronous call; the listener clears it whether or not details
        // came back.
        querying = true;
        DictionaryKeyValue map = new DictionaryKeyValue();
        SkuDetailsResponseListener listener = createSkuDetailsListener(map);
        billingClient.querySkuDetailsAsync(builder.build(), listener);

        while ( querying ) {
            Utility.sleepMillis(1000);
        }
        return map;
    }

    public final SkuDetailsResponseListener createSkuDetailsListener(final DictionaryKeyValue skuDetailsMap) {
        return new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Each returned SKU is keyed by its own id, and a null list leaves the map empty;
                // either way querying is cleared so the caller's wait ends.
                if (skuDetailsList != null) {
                    for ( SkuDetails skuDetails : skuDetailsList ) {
                        String sku = skuDetails.getSku();
                        skuDetailsMap.put(sku, skuDetails);
                    }
                    IapImpl.this.querying = false;
                } else {
                    IapImpl.this.querying = false;
                }
            }
        };
    }

    /** Gets instance */
    public static IapImpl getInstance(){
        if ( instance == null ) instance = new IapImpl();
        return instance;
    }

    public int mapResponseCode(int responseCode) {
        // Example: raw 0 gives 101, 1 gives 102, 7 gives 103 and 8 gives 104; any other code,
        // including -1, 6 and 105, gives 105.
        switch (responseCode) {
            case 0:
                return 101;
            case 1:
                return 102;
            case 7:
                return 103;
            case 8:
                return 104;
            default:
                return 105;
        }
    }
}
