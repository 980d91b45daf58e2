/*
 * Static facade over the billing implementation: init registers this object as a lifecycle
 * listener and starts a background thread that runs IapImpl.init, whose setup callback later sets
 * initialized through markInitialized. Product lookups, purchases and consumes block their caller
 * in waitForInit until that flag is set, then delegate to the IapImpl singleton. Result messages
 * go through showDialog, which prefers a supplied MessageListener over the dialog manager. reset
 * clears the flags and drops the IapImpl singleton, so the next getInstance builds a fresh one.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Objects;

public class IAP implements LifeCycleEventListener {

	/**
	 * Volatile so the polling loop in waitForInit sees the write made on the billing setup thread;
	 * the other flags here are plain fields.
	 */
	public static volatile boolean initialized = false;
	public static boolean purchaseFinished = false;
	public static boolean analyticsSent = false;
	public static ProgressDialog progressDialog;
	public static MessageListener messageListener;
	//instance
	public static IAP instance = null;

	/** Marks IAP as initialized once billing setup has finished. */
	public static void markInitialized() {
		initialized = true;
	}

	/** Waits for init method to be called and completed. */
	public static void waitForInit() {
		if (!initialized) log("IAP not initialized, waiting...");
		// Polls once per second with no timeout, so if billing setup never finishes, every caller
		// stays blocked here.
		while (!initialized) {
			Utility.sleepMillis(1000);
		}
	}

	/**
	 * Call to consume a IAPPurchase
	 * @return response code
	 */
	public static int consumePurchase(IAPPurchase purchase) {
		log("consume " + purchase.productId);
		waitForInit();
		// Returns the code from IapImpl.mapResponseCode, for example raw billing code 0 becomes
		// 101.
		return IapImpl.getInstance().consume(purchase);
	}

	/** Consumes the purchase with this token; see consumePurchase. */
	public static int consume(String purchaseToken) {
		// Only the purchase token is set, which is the only field IapImpl.consume reads; the
		// productId logged by consumePurchase is null here.
		return consumePurchase(new IAPPurchase(null, null, 0, 0, null, purchaseToken, null, null, null, null));
	}

	/** Prints message to logs */
	public static void log(String message) {
		Debug.log("IAP >> " + message);
	}

	/** Singleton instance getter */
	public static IAP getInstance() {
		// Lazy creation without locking; init is the caller that adds this instance to the
		// lifecycle listeners.
		if (instance == null) instance = new IAP();
		return instance;
	}

	/** Fetches product data from the server by product Id(name) */
	public static IAPProduct[] getProductInfo(String[] productIds) {
		log("getProductInfoById: called");
		// no Android host (the desktop start): the store is unavailable
		if (ExtensionManager.activity == null) {
			return null;
		}
		waitForInit();

		try {
			// Returns one slot per requested id, null where the store gave no details; any
			// throwable is logged and becomes a null result.
			return IapImpl.getInstance().getProductInfo(productIds);
		} catch (Throwable e) {
			e.printStackTrace();
			Utility.logError("IAP->getProductInfoById", e);
		}
		return null;
	}

	public static IAPProduct[] getProducts(String[] productIds) {
		return getProductInfo(productIds);
	}

	/** Gets last result code as an int */
	public static int getLastResultCode() {
		return IapImpl.getInstance().getLastResultCode();
	}

	public static void init() {
		log("init");
		// The listener is added before the key check, so it is registered even when init returns
		// early, and calling init twice adds the same instance twice.
		ExtensionManager.lifecycleListeners.add(IAP.getInstance());

		try {
			// Without the configured key no billing thread starts, so initialized stays false and
			// any later waitForInit call keeps waiting.
			if (ExtensionManager.config.get("iap_publickey") == null) {
				log("iap_publickey NOT FOUND !!!");
				return;
			}
			String publicKey = (String) ExtensionManager.config.get("iap_publickey");

			// Setup runs off the caller's thread; onInitSuccess is reported as soon as
			// IapImpl.init returns, which is before the asynchronous connection callback runs.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						IapImpl.getInstance().init();
						InitTracker.onInitSuccess("IAP");
					} catch (Exception e) {
						InitTracker.onInitFailed("IAP");
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
			Utility.logError("IAP->init", e);
		}

	}

	/** Resets static fields and releases the billing instance */
	public static void reset() {
		// initialized goes false first so new callers wait again; analyticsSent is not cleared
		// here.
		initialized = false;
		purchaseFinished = false;
		IapImpl.releaseInstance();
	}

	public interface VoidedPurchaseApiListener {
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Object data) {
		try {
			log("onActivityResult " + requestCode);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume(Object data) {

	}

	@Override
	public void onPause(Object data) {
		// While purchaseFinished is false, a pause closes any progress dialog; the flag is then
		// cleared ahead of the next pause.
		if (!purchaseFinished) {
			if (progressDialog != null) {
				progressDialog.setCancelable(false);
				progressDialog.dismiss();
			}
		}
		purchaseFinished = false;
	}

	@Override
	public void onDestroy(Object data) {
		try {
			// Ends the connection and nulls the client held by IapImpl.
			IapImpl.getInstance().endConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Object data) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	public static void logPurchaseFinished(DictionaryKeyValue purchaseInfo) {
		// Only the first call per process sends the event, since nothing shown resets
		// analyticsSent.
		if (!analyticsSent) {
			analyticsSent = true;
			AnalyticsManager.logEvent("ri_iap_purchase_finished", purchaseInfo, false);
		}
	}

	public static IAPPurchase purchaseProduct(String sku, String extra, boolean showPurchaseSuccessfulDialog) {
		// A listener must be set through setPendingPurchases first, or this throws
		// NullPointerException before any waiting.
		Objects.requireNonNull(IapImpl.getInstance().getPendingPurchasesListener(), "Iap Listner cannot be null");
		log("purchaseProduct");
		waitForInit();

		try {
			// Failures in the start hook are printed and ignored so the purchase still proceeds.
			IapUtil.onPurchaseStarted(sku);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Quantity 0 selects the verification type inside IapImpl; this call blocks until the
		// billing flow reports back.
		return IapImpl.getInstance().purchaseProduct(sku, extra, 0, showPurchaseSuccessfulDialog);
	}

	public static void setPendingPurchases(PendingPurchases pendingPurchases) {
		IapImpl.getInstance().setPendingPurchases(pendingPurchases);
	}

	public interface PendingPurchases {
		void onPurchased(String skuPurchased, String extra, IAPPurchase purchase);

		void onPurchaseError(String skuPurchased, String extra, IAPPurchase purchase);
	}

	public static void showDialog(int requestCode, String titleString, String messageString, String[] buttonStrings, Runnable[] runnables, DialogboxListener dialogboxListener) {
		// A MessageListener receives only title and message; request code, buttons, runnables and
		// listener reach only the dialog manager.
		if (messageListener != null) {
			messageListener.showMessage(titleString, messageString);
		} else {
			DialogboxManager.showDialog(requestCode, titleString, messageString, buttonStrings, runnables, dialogboxListener);
		}
	}

}
