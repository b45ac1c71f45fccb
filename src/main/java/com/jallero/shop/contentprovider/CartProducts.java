/*
 * Declares the cart_products table under matcher code 1, one row per cart line, with product,
 * price, points, SKU, promotion and timestamp columns. Because columns is a LinkedHashMap, the
 * order here becomes the column order of the created table.
 */
package com.jallero.shop.contentprovider;

/**
 * 本地购物车商品表
 */
public class CartProducts extends Table {
	public CartProducts() {
		super("cart_products", 1);
		columns.put("productId", "integer");
		columns.put("productType", "integer");
		columns.put("productName", "string");
		columns.put("productImg", "string");
		columns.put("amount", "integer");
		columns.put("marketPrice", "float");
		columns.put("salePrice", "float");
		columns.put("purchasePrice", "float");
		columns.put("points", "integer");
		columns.put("skuCode", "string");
		columns.put("specLabel", "string");
		columns.put("promotionId", "integer");
		columns.put("promotionTips", "string");
		columns.put("createTime", "long");
		columns.put("modifiedTime", "long");
	}
}
