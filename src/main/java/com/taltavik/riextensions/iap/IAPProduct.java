package com.taltavik.riextensions.iap;

/** Information for a product and its name/values returned by the server.
  *<br> -> {@link IAP#purchaseProduct(String, String, boolean)}
  *<br> -> {@link IAP#getProductInfo(String[])} */
public class IAPProduct {

    public String name;
    /** product/sku id configured on the server */
    public String productId;
    public String description;
    public String price;
    public String currencyCode;
    public IAPPurchase purchase;
    public long priceMicros;
    /** What the store returned for this product (its SkuDetails); null when the store does not list it. */
    public Object storeDetails;

	/**
	 * originalJson is accepted but not stored.
	 */
	public IAPProduct(String name, String productId, String description, String price, String currencyCode, IAPPurchase purchases, String originalJson, long priceMicros) {
		this.name = name;
		this.productId = productId;
		this.description = description;
		this.price = price;
		this.currencyCode = currencyCode;
		this.purchase = purchases;
		this.priceMicros = priceMicros;
	}

	/**
	 * Example: "Gems", "gems_1", "x", "$0.99", "USD" gives "Gems@gems_1@x@$0.99@USD". priceMicros
	 * and purchase are left out, so they never change the key.
	 */
	public String getKey() {
		return this.name + "@" + this.productId + "@" + this.description + "@" + this.price+ "@" + this.currencyCode;
	}

	public String toDataString() {
		return getKey();
	}

    @Override
    public String toString() {
        return "IAPProduct [name=" + name + ", productId=" + productId
                + ", description=" + description + ", price=" + price + ", currencyCode=" + currencyCode + ", purchases=" + purchase + "]";
    }
}
