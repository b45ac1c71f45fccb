// Part of the backend stand-in: home-page content, the club's posts and the app version check.
package com.jallero.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Home {

	public void attention_attentionHome_attentionHome(Call c) {
		c.data = c.store.map("home");
	}

	public void version_version_check(Call c) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(c.store.map("version"));
		v.put("apkPath", "http://m.shop.example/apk/shop_" + v.get("versionName") + ".apk");
		c.message = Store.num(v.get("versionCode")) > c.i("versionCode") ? "发现新版本" : "已是最新版本";
		c.data = v;
	}

	/** All the club's posts, newest first, a page at a time (index from 1). */
	public void clubList(Call c) {
		clubs(c, 0);
	}

	/** The posts of one channel: type 1 basketball, 2 running, 3 badminton, 4 sports. */
	public void clubClassifyList(Call c) {
		clubs(c, c.i("type"));
	}

	private static void clubs(Call c, int type) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> club : c.store.list("clubs")) {
			if (type == 0 || Store.num(club.get("type")) == type) {
				found.add(0, club);
			}
		}
		int size = Math.max(1, c.i("pageSize"));
		int index = Math.max(1, c.i("index"));
		List<Object> page = new ArrayList<Object>(Call.page(found, index, size));
		c.data = Call.map("pageIndex", index, "count", found.size(), "pageCount", Math.max(1, Call.pages(found.size(), size)), "clubList", page);
	}
}
