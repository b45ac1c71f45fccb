/*
 * Declares table cart_change, matcher code 3, holding lastModifiedTime as text.
 */
package com.jallero.shop.contentprovider;

/**
 * 本地购物车变更表: when the cart last changed.
 */
public class CartChange extends Table {
	public CartChange() {
		super("cart_change", 3);
		columns.put("lastModifiedTime", "string");
	}
}
