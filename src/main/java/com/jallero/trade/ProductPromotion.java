/*
 * Holds the promotion that was applied to one cart product: the product id, the promotion id, its
 * text and the price after the promotion. Nothing here computes a value; each field keeps what its
 * setter was given.
 */
package com.jallero.trade;

/**
 * 购物车内商品的促销: the promotion the server applied to one cart product and its new price.
 */
public class ProductPromotion {
	private int productId;
	private int promotionId;
	private String promotionInfo;
	/**
	 * Stored as a float, so adding up several lines picks up rounding: 0.1f added ten times gives
	 * 1.0000001f, not 1.0f.
	 */
	private float purchasePrice;

	public int getProductId() { return productId; }
	public void setProductId(int productId) { this.productId = productId; }
	public int getPromotionId() { return promotionId; }
	public void setPromotionId(int promotionId) { this.promotionId = promotionId; }
	public String getPromotionInfo() { return promotionInfo; }
	public void setPromotionInfo(String promotionInfo) { this.promotionInfo = promotionInfo; }
	public float getPurchasePrice() { return purchasePrice; }
	public void setPurchasePrice(float purchasePrice) { this.purchasePrice = purchasePrice; }
}
