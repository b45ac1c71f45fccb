/*
 * Declares table cart_promotion, matcher code 4, with the promotion id, its tips text and a float
 * discount.
 */
package com.jallero.shop.contentprovider;

/**
 * 本地购物车促销表: the order promotion of the cart.
 */
public class CartPromotion extends Table {
	public CartPromotion() {
		super("cart_promotion", 4);
		columns.put("promotionId", "integer");
		columns.put("promotionTips", "string");
		columns.put("discount", "float");
	}
}
