/*
 * Supplies the SQL statement arrays that create, upgrade and drop the app's local tables; callers
 * run each array in order. TABLES must name every table doCreateSQL creates, or clearHistorySQL
 * leaves that table behind.
 */
package com.jallero.conf;

/**
 * Schema of the "jallero_shop" database (version 7), used by DBHelper.
 */
public class SQLiteConf {

	private static final String[] TABLES = {"t_cart", "t_checksum", "t_cache", "t_favorites", "t_message",
			"t_browser_history", "t_region", "t_shake"};

	/**
	 * Returns a new array on each call, with one CREATE TABLE IF NOT EXISTS per table, so running
	 * it on a database that already holds some of the tables only adds the missing ones.
	 */
	public static String[] doCreateSQL() {
		return new String[] {
				"CREATE TABLE IF NOT EXISTS t_cart (sessionId TEXT, productId INTEGER, productType INTEGER, "
						+ "amount INTEGER, productName TEXT, productImg TEXT, marketPrice REAL, salePrice REAL, "
						+ "purchasePrice REAL, skuCode TEXT, specLabel TEXT, createTime TEXT, modifiedTime TEXT, "
						+ "promotionId INTEGER, promotionTips TEXT, points INTEGER, isValid INTEGER)",
				"CREATE TABLE IF NOT EXISTS t_checksum (transReq TEXT, checkSum TEXT, createTime TEXT, "
						+ "lastModifiedTime TEXT, tag TEXT)",
				"CREATE TABLE IF NOT EXISTS t_cache (fileName TEXT, filePath TEXT, createTime TEXT, mime TEXT, "
						+ "completed INTEGER, byteSize INTEGER, expireTime INTEGER)",
				"CREATE TABLE IF NOT EXISTS t_favorites (userId INTEGER, productId INTEGER, productName TEXT, "
						+ "productImg TEXT, marketPrice REAL, salePrice REAL, createTime TEXT)",
				"CREATE TABLE IF NOT EXISTS t_message (mid TEXT, userId INTEGER, mtitle TEXT, mcontent TEXT, "
						+ "mtime INTEGER, mtarget TEXT, isRead INTEGER)",
				"CREATE TABLE IF NOT EXISTS t_browser_history (productId INTEGER, productName TEXT, productImg TEXT, "
						+ "createTime INTEGER)",
				"CREATE TABLE IF NOT EXISTS t_region (regionId INTEGER, parentId INTEGER, regionName TEXT, level INTEGER)",
				"CREATE TABLE IF NOT EXISTS t_shake (userId INTEGER, showType TEXT, showId INTEGER, showText TEXT, "
						+ "showAmount REAL, showImg TEXT, description TEXT, applyId TEXT, deal INTEGER, createTime INTEGER)"};
	}

	/**
	 * 5 or 6 to 7: adds the tables those versions lacked (t_shake is new in 7); existing rows stay.
	 */
	public static String[] doUpgradeSQL() {
		// Reuse works because IF NOT EXISTS skips existing tables, which also means columns of
		// existing tables are never altered here.
		return doCreateSQL();
	}

	public static String[] clearHistorySQL() {
		// Builds one DROP TABLE IF EXISTS per name in TABLES, eight in all, so an absent table
		// causes no error; tables and rows are gone until the create statements run again.
		String[] sql = new String[TABLES.length];
		for (int i = 0; i < TABLES.length; i++) {
			sql[i] = "DROP TABLE IF EXISTS " + TABLES[i];
		}
		return sql;
	}
}
