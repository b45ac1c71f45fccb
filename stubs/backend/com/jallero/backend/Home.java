// Part of the backend stand-in: home-page content and the app version check.
package com.jallero.backend;

import java.util.LinkedHashMap;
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
}
