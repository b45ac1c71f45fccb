/*
 * Reads the regions of one level under one parent from the local database and returns them as an
 * ordered id-to-name map.
 */
package com.jallero.trade;

import android.content.Context;

import com.jallero.core.DBHelper;
import com.jallero.core.Entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 地区: provinces (level 1, parent 0), cities (level 2) and districts (level 3) from t_region.
 */
public class Region {
	/**
	 * Region id to name of the regions of this level under parentId, in id order.
	 */
	public static Map<Integer, String> getSubRegionList(Context context, int parentId, int level) {
		Entity[] rows = new DBHelper(context).query(
				"SELECT regionId,regionName FROM t_region WHERE parentId=? AND level=? ORDER BY regionId",
				new String[] {Integer.toString(parentId), Integer.toString(level)});
		// LinkedHashMap keeps the order of the SQL ORDER BY regionId; a plain HashMap would lose
		// it in lists built from the map.
		Map<Integer, String> regions = new LinkedHashMap<Integer, String>();
		for (Entity row : rows) {
			// The row values are read as Strings and the id is parsed, so a regionId that is not
			// numeric throws NumberFormatException.
			regions.put(Integer.valueOf((String) row.getFieldValue("regionId")), (String) row.getFieldValue("regionName"));
		}
		return regions;
	}
}
