/*
 * Serves as the base for the cart table declarations. Each subclass passes a name and a distinct
 * matcher code and fills columns in its constructor. The content URI and the CREATE statement are
 * then built from these values.
 */
package com.jallero.shop.contentprovider;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A table of the local cart provider: its name, UriMatcher code and columns. Column types are
 * "integer", "float", "string", "long" or "double", as CartContentProvider.getValuesByCursor
 * reads them. createTableSQL adds the "_id" key the provider inserts with.
 */
public class Table {
	private String tableName;
	private int matchedCode;
	/**
	 * A LinkedHashMap, so createTableSQL emits the columns in the order the subclasses put them.
	 */
	protected HashMap<String, String> columns = new LinkedHashMap<String, String>();

	protected Table(String tableName, int matchedCode) {
		this.tableName = tableName;
		this.matchedCode = matchedCode;
	}

	public String getTableName() {
		return tableName;
	}

	public int getMatchedCode() {
		return matchedCode;
	}

	public HashMap<String, String> getColumns() {
		return columns;
	}

	public Uri getContentProviderUri() {
		return Uri.parse("content://" + CartContentProvider.AUTHORITY + "/" + tableName);
	}

	public String createTableSQL() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : columns.keySet()) {
			String type = columns.get(column);
			// Maps column types to SQLite ones: string to TEXT, float and double to REAL, and
			// everything else, long and integer included, to INTEGER. For example, CartStat yields
			// "totalAmount REAL".
			sql.append(",").append(column).append(type.equals("string") ? " TEXT" : type.equals("float") || type.equals("double") ? " REAL" : " INTEGER");
		}
		return sql.append(")").toString();
	}
}
