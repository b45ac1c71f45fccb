/*
 * Stores viewed products in a local table through DBHelper and reads them back as lightweight
 * Product objects holding only ID, name and one image.
 */
package com.jallero.trade;

import android.content.Context;

import com.jallero.core.DBHelper;
import com.jallero.core.Entity;

/**
 * 商品浏览记录: kept in t_browser_history, newest first, one row per product.
 */
public class BrowserHistory {
	private DBHelper db;

	public BrowserHistory(Context context) {
		db = new DBHelper(context);
	}

	/**
	 * 添加浏览记录: a product seen again moves to the top.
	 */
	public void addBrowerHistory(Product product) {
		String id = Integer.toString(product.getProductID());
		// Deleting first keeps one row per product and lets the fresh createTime move it to the
		// top.
		db.execute("DELETE FROM t_browser_history WHERE productId=?", new String[] {id});
		// Only the first album image is stored, so the product needs at least one.
		db.execute("INSERT INTO t_browser_history (productId,productName,productImg,createTime) VALUES (?,?,?,?)",
				new String[] {id, product.getProductName(), product.getDisplayAlbum()[0], Long.toString(System.currentTimeMillis())});
	}

	public Product[] getBrowserProducts() {
		Entity[] rows = db.query("SELECT productId,productName,productImg FROM t_browser_history ORDER BY createTime DESC", null);
		Product[] products = new Product[rows.length];
		for (int i = 0; i < rows.length; i++) {
			products[i] = new Product();
			// productId was saved as text, so it is parsed back to an int here.
			products[i].setProductID(Integer.parseInt((String) rows[i].getFieldValue("productId")));
			products[i].setProductName((String) rows[i].getFieldValue("productName"));
			products[i].setDisplayAlbum(new String[] {(String) rows[i].getFieldValue("productImg")});
		}
		return products;
	}

	public void clearBrowserHistory() {
		db.execute("DELETE FROM t_browser_history");
	}
}
