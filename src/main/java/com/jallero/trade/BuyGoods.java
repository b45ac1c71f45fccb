/*
 * Read-only holder of one product's cart values: identity and thumbnail, three prices, chosen SKU
 * and spec label, promotion and points needed.
 */
package com.jallero.trade;

/**
 * 要加入购物车的商品: the values ShoppingCart writes into a new t_cart row.
 */
public class BuyGoods {
	private int productId;
	private String productName;
	private String thumbPic;
	/**
	 * Market, sale and purchase prices are kept as three separate floats.
	 */
	private float marketPrice;
	private float salePrice;
	private float purchasePrice;
	private String skuCode;
	private String specLabel;
	/**
	 * The promotion ID and its tips text travel with the item into the cart row.
	 */
	private int promotionId;
	private String promotionTips;
	private int needpoints;

	public int getProductId() { return productId; }
	public String getProductName() { return productName; }
	public String getThumbPic() { return thumbPic; }
	public float getMarketPrice() { return marketPrice; }
	public float getSalePrice() { return salePrice; }
	public float getPurchasePrice() { return purchasePrice; }
	public String getSkuCode() { return skuCode; }
	public String getSpecLabel() { return specLabel; }
	public int getPromotionId() { return promotionId; }
	public String getPromotionTips() { return promotionTips; }
	public int getNeedpoints() { return needpoints; }
}
