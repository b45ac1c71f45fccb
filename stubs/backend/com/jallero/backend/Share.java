// Part of the backend stand-in: share records (a share link per shared page or goods, and the result the app reports).
package com.jallero.backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Share {

	/** Keeps a share of goods, a page or the shop and answers its id and the link to share. */
	public void wdz_doshare_share(Call c) {
		List<Map<String, Object>> shares = c.store.list("shares");
		int id = shares.size() + 1;
		Map<String, Object> s = new LinkedHashMap<String, Object>(c.param);
		s.put("share_id", id);
		s.put("result", 0);
		s.put("createTime", Trade.now());
		shares.add(s);
		c.data = Call.map("share_id", id, "share_link", "www.weidianshare.com/s/" + id);
	}

	/** The outcome of a share: result 1 shared, 2 failed or cancelled. */
	public void wdz_shareresult_handleshare(Call c) {
		Map<String, Object> s = Store.find(c.store.list("shares"), "share_id", c.i("share_id"));
		if (s == null) {
			c.fail(400, "分享记录不存在");
			return;
		}
		s.put("result", c.i("result"));
		c.message = "已记录";
	}
}
