/*
 * Thin read view over the shared ShoppingCart instance obtained for the given context, exposing
 * its goods list and points total.
 */
package com.jallero.trade;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车汇总: the goods and points of the current cart, read from t_cart through ShoppingCart.
 */
public class CartSummary {
	private ShoppingCart cart;

	public CartSummary(Context context) {
		cart = ShoppingCart.getShoppingCartInstance(context);
	}

	/**
	 * An empty cart gives an empty list, not null.
	 */
	public ArrayList<HashMap<String, Object>> getGoods() {
		ArrayList<HashMap<String, Object>> goods = cart.getCartGoods();
		// Callers can loop over the result without a null check.
		return goods == null ? new ArrayList<HashMap<String, Object>>() : goods;
	}

	public int getCartPoints() {
		return cart.getCartPoints();
	}
}
