/*
 * One promotion offered on a product: an id that is fixed when the object is built, plus a name
 * and price that are set afterwards.
 */
package com.jallero.trade;

/**
 * 商品促销活动: one entry of a product's "promotion" list.
 */
public class Promotion {
	private int promotionId;
	private String promotionName;
	private float promotionPrice;

	/**
	 * There is no no-argument constructor and no id setter, so the id cannot change after
	 * construction.
	 */
	public Promotion(int promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionName() { return promotionName; }
	public void setPromotionName(String promotionName) { this.promotionName = promotionName; }
	public void setPromotionPrice(float promotionPrice) { this.promotionPrice = promotionPrice; }
}
