/*
 * Declares table cart_stat, matcher code 2, holding the cart's total count, amount and points.
 */
package com.jallero.shop.contentprovider;

/**
 * 本地购物车统计表: totals of the cart.
 */
public class CartStat extends Table {
	public CartStat() {
		super("cart_stat", 2);
		columns.put("totalCount", "integer");
		columns.put("totalAmount", "float");
		columns.put("totalPoints", "integer");
	}
}
