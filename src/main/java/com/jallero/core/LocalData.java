/*
 * Rebuilds the region table from the parsed area data inside one transaction. It deletes all rows,
 * then writes each province, its cities and their areas as a three-level tree linked by parentId.
 * previousVersionCode is only logged.
 */
package com.jallero.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jallero.conf.Log;
import com.jallero.shop.parser.Area;
import com.jallero.shop.parser.AreaParser;

import java.util.List;
import java.util.Map;

/**
 * 本地数据: on the first run or an upgrade, refills t_region from the bundled assets/area.json.
 */
public class LocalData {

	private static final String INSERT_REGION = "INSERT INTO t_region (regionId, parentId, regionName, level) VALUES (?, ?, ?, ?)";

	private int previousVersionCode;
	private Context context;

	public LocalData(int previousVersionCode, Context context) {
		this.previousVersionCode = previousVersionCode;
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	public void updateLocalData() {
		Log.i("更新本地数据, 原版本: " + previousVersionCode);
		List<Map<String, Object>> provinces = new AreaParser(context).parser();
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		// The delete and the inserts share one transaction, so an exception anywhere skips
		// setTransactionSuccessful and endTransaction rolls back, leaving the old rows in place.
		db.beginTransaction();
		try {
			DBHelper.execute("DELETE FROM t_region", db);
			for (Map<String, Object> province : provinces) {
				Object provinceId = province.get("provinceId");
				// Provinces get parentId 0 and level 1; for example, province 11, city 1101 and
				// area 110101 become rows (11,0,…,1), (1101,11,…,2) and (110101,1101,…,3).
				insertRegion(db, provinceId, 0, province.get("provinceName"), 1);
				for (Map<String, Object> city : (List<Map<String, Object>>) province.get("cities")) {
					Object cityId = city.get("cityId");
					insertRegion(db, cityId, provinceId, city.get("cityName"), 2);
					for (Area area : (List<Area>) city.get("areas")) {
						insertRegion(db, area.getAreaId(), cityId, area.getArea(), 3);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	private static void insertRegion(SQLiteDatabase db, Object regionId, Object parentId, Object regionName, int level) {
		// All four values are bound as text, and String.valueOf turns a null id or name into
		// "null".
		DBHelper.execute(INSERT_REGION, new String[] {String.valueOf(regionId), String.valueOf(parentId),
				String.valueOf(regionName), String.valueOf(level)}, db);
	}
}
