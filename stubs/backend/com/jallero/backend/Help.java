// Part of the backend stand-in: help centre topics, crash reports and users' suggestions.
package com.jallero.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Help {

	/** The topics under catId (the top ones when it is absent). */
	public void helpList(Call c) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> h : c.store.list("help")) {
			if (Store.num(h.get("parentId")) == c.i("catId")) {
				l.add(Call.map("catId", h.get("catId"), "title", h.get("title")));
			}
		}
		c.data = Call.map("helpList", l);
	}

	public void help_help_content(Call c) {
		Map<String, Object> h = Store.find(c.store.list("help"), "catId", c.i("catId"));
		if (h == null) {
			c.fail(400, "帮助内容不存在");
			return;
		}
		c.data = Call.map("catId", h.get("catId"), "title", h.get("title"), "content", h.get("content"));
	}

	public void crash_crash_report(Call c) {
		c.store.map("crashes").put(c.p("fileName"), c.p("report"));
		c.message = "已收到";
	}

	/** Keeps a suggestion with its device fields (and the user, when signed in); an empty one is refused. */
	public void addSuggest(Call c) {
		if (c.trimmed("content").isEmpty()) {
			c.refuse("意见内容不能为空");
			return;
		}
		Map<String, Object> s = new LinkedHashMap<String, Object>(c.param);
		s.remove("token");
		s.put("createTime", Trade.now());
		c.store.list("suggests").add(s);
		c.message = "提交成功";
	}
}
