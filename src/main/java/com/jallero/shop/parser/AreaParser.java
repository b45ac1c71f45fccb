/*
 * Turns the bundled area.json into nested lists. The file is an array of provinces, each with
 * cities, each with areas, all carrying an id and a name. Provinces and cities become maps, and
 * districts become Area objects. The whole file is read into memory, decoded as UTF-8 and parsed
 * in one pass.
 */
package com.jallero.shop.parser;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省市区解析: reads the bundled assets/area.json into province maps {provinceName, provinceId,
 * cities}, city maps {cityName, cityId, areas} and Area items. Slow enough to run off the UI thread.
 */
public class AreaParser {
	private Context context;

	public AreaParser(Context context) {
		this.context = context;
	}

	/**
	 * The provinces in file order, or an empty list when the file cannot be read.
	 */
	public List<Map<String, Object>> parser() {
		List<Map<String, Object>> provinces = new ArrayList<Map<String, Object>>();
		try {
			InputStream in = context.getAssets().open("area.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until the end of the stream, so the file size need not be
			// known first.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decoded only after every byte is in, so multi-byte characters split across chunks
			// stay whole.
			JSONArray ja = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < ja.length(); i++) {
				JSONObject p = ja.getJSONObject(i);
				List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
				JSONArray jc = p.getJSONArray("cities");
				for (int j = 0; j < jc.length(); j++) {
					JSONObject c = jc.getJSONObject(j);
					List<Area> areas = new ArrayList<Area>();
					JSONArray ji = c.getJSONArray("areas");
					for (int k = 0; k < ji.length(); k++) {
						areas.add(new Area(ji.getJSONObject(k).getInt("id"), ji.getJSONObject(k).getString("name")));
					}
					HashMap<String, Object> city = new HashMap<String, Object>();
					city.put("cityId", c.getInt("id"));
					city.put("cityName", c.getString("name"));
					city.put("areas", areas);
					cities.add(city);
				}
				HashMap<String, Object> province = new HashMap<String, Object>();
				province.put("provinceId", p.getInt("id"));
				province.put("provinceName", p.getString("name"));
				province.put("cities", cities);
				provinces.add(province);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinces;
	}
}
