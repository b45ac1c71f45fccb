// Part of the backend stand-in: what users write about goods (reviews, consults, show-off posts with their replies).
package com.jallero.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Lists: reviews {reviewId, productId, userId, userName, score 1-5, content, createTime, reply, replyTime},
 * consults {consultId, productId, userId, userName, comment, createTime, answerComment, answerTime},
 * sunSingles {sunSingleId, productId, orderId, userId, userName, title, comment, createTime, imgs [url],
 * replies [{userId, userName, comment, createTime}]}, ranks {rankId, rankName, minIntegral}. Lists go out
 * newest first (replies oldest first), one page of pageSize (10 when absent) at pageIndex.
 */
class Posts {

	/** One product's reviews; high, medium, low (shares of 4-5, 3, 1-2) and aveSore only when it has any. */
	public void comments(Call c) {
		List<Map<String, Object>> found = of(c, "reviews", "productId", c.i("productId"));
		int[] levels = new int[3];
		int sum = 0;
		for (Map<String, Object> r : found) {
			int score = Store.num(r.get("score"));
			sum += score;
			levels[score >= 4 ? 0 : score == 3 ? 1 : 2]++;
		}
		final boolean byScore = "score".equals(c.p("sortBy"));
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return byScore ? Store.num(a.get("score")) - Store.num(b.get("score"))
						: a.get("createTime").toString().compareTo(b.get("createTime").toString());
			}
		});
		if (!"asc".equalsIgnoreCase(c.p("sortOrder"))) {
			Collections.reverse(found);
		}
		List<Object> comments = new ArrayList<Object>();
		for (Map<String, Object> r : page(c, found)) {
			Map<String, Object> rank = rank(c, Store.num(r.get("userId")));
			comments.add(Call.map("userId", String.valueOf(r.get("userId")), "userName", r.get("userName"), "commentInfo", Call.text(r, "content"),
					"score", r.get("score"), "time", r.get("createTime"), "rankId", rank.get("rankId"), "rankName", rank.get("rankName")));
		}
		Map<String, Object> d = Call.map("pageIndex", String.valueOf(index(c)), "pageCount", pages(c, found), "comments", comments);
		if (!found.isEmpty()) {
			d.put("high", share(levels[0], found.size()));
			d.put("medium", share(levels[1], found.size()));
			d.put("low", share(levels[2], found.size()));
			d.put("aveSore", Math.round(sum * 10.0 / found.size()) / 10.0);
		}
		c.data = d;
	}

	/** The signed-in user's reviews with the goods' name, image and whether they are on sale. */
	public void comment_comment_myReviews(Call c) {
		Map<String, Object> u = signedIn(c);
		if (u == null) {
			return;
		}
		List<Map<String, Object>> found = newest(of(c, "reviews", "userId", Store.num(u.get("userId"))));
		List<Object> reviews = new ArrayList<Object>();
		for (Map<String, Object> r : page(c, found)) {
			Map<String, Object> g = c.store.goods(Store.num(r.get("productId")));
			reviews.add(Call.map("productId", r.get("productId"),
					"productName", g == null ? "" : g.get("productName"), "productImg", g == null ? "" : g.get("displayImg"),
					"score", r.get("score"), "commentContent", Call.text(r, "content"), "createTime", r.get("createTime"),
					"reply", Call.text(r, "reply"), "replyTime", Call.text(r, "replyTime"),
					"useFlg", g == null ? 0 : 1, "forSale", g != null && Store.num(g.get("stock")) > 0 ? 1 : 0));
		}
		c.data = Call.map("records", found.size(), "pageCount", pages(c, found), "reviews", reviews);
	}

	/** A question about productId from the signed-in user, unanswered for now. */
	public void consult_consult_commit(Call c) {
		Map<String, Object> u = c.user();
		String text = c.trimmed("comment");
		if (u == null) {
			return;
		} else if (c.store.goods(c.i("productId")) == null) {
			c.fail(400, "商品不存在");
		} else if (text.isEmpty()) {
			c.fail(400, "咨询内容不能为空");
		} else {
			Map<String, Object> q = Call.map("consultId", Store.next(all(c, "consults"), "consultId", 0), "productId", c.i("productId"), "userId", u.get("userId"),
					"userName", u.get("userName"), "comment", text, "createTime", Trade.now(), "answerComment", "", "answerTime", "");
			all(c, "consults").add(q);
			c.message = "咨询提交成功";
		}
	}

	/** The consults about productId, or with productId 0 the signed-in user's own. */
	public void consult_consult_list(Call c) {
		List<Map<String, Object>> found;
		if (c.i("productId") == 0) {
			Map<String, Object> u = c.user();
			if (u == null) {
				return;
			}
			found = of(c, "consults", "userId", Store.num(u.get("userId")));
		} else {
			found = of(c, "consults", "productId", c.i("productId"));
		}
		found = newest(found);
		List<Object> consults = new ArrayList<Object>();
		for (Map<String, Object> q : page(c, found)) {
			Map<String, Object> g = c.store.goods(Store.num(q.get("productId")));
			consults.add(Call.map("productId", q.get("productId"),
					"productName", g == null ? "" : g.get("productName"), "productImg", g == null ? "" : g.get("displayImg"),
					"userName", q.get("userName"), "createTime", q.get("createTime"), "comment", q.get("comment"),
					"answerComment", Call.text(q, "answerComment"), "answerTime", Call.text(q, "answerTime")));
		}
		c.data = Call.map("consults", consults, "pageCount", pages(c, found), "records", found.size());
	}

	/** The show-off posts about productId; relayCount is the number of replies. */
	@SuppressWarnings("unchecked")
	public void sunSingle_sunSingle_list(Call c) {
		List<Map<String, Object>> found = newest(of(c, "sunSingles", "productId", c.i("productId")));
		List<Object> posts = new ArrayList<Object>();
		for (Map<String, Object> s : page(c, found)) {
			posts.add(Call.map("sunSingleId", s.get("sunSingleId"), "title", s.get("title"), "createTime", s.get("createTime"),
					"relayCount", ((List<Object>) s.get("replies")).size()));
		}
		c.data = Call.map("sunSingles", posts, "records", found.size());
	}

	/** One post (records: its number of replies), its pictures and one page of its replies. */
	@SuppressWarnings("unchecked")
	public void sunSingle_sunSingle_detail(Call c) {
		Map<String, Object> s = post(c);
		if (s == null) {
			return;
		}
		List<Map<String, Object>> replies = (List<Map<String, Object>>) s.get("replies");
		List<Object> img = new ArrayList<Object>();
		for (Object url : (List<Object>) s.get("imgs")) {
			img.add(Call.map("img", url));
		}
		List<Object> page = new ArrayList<Object>();
		for (Map<String, Object> r : page(c, replies)) {
			page.add(Call.map("userName", r.get("userName"), "createTime", r.get("createTime"), "comment", r.get("comment")));
		}
		c.data = Call.map("sunSingleInfo", Call.map("title", s.get("title"),
				"userName", s.get("userName"), "createTime", s.get("createTime"), "comment", s.get("comment"), "records", replies.size()),
				"img", img, "replies", page);
	}

	/** The signed-in user's reply to sunSingleId. */
	@SuppressWarnings("unchecked")
	public void sunSingle_sunSingle_reply(Call c) {
		Map<String, Object> u = c.user();
		Map<String, Object> s = u == null ? null : post(c);
		String text = c.trimmed("comment");
		if (s == null) {
			return;
		} else if (text.isEmpty()) {
			c.fail(400, "回复内容不能为空");
		} else {
			List<Object> replies = (List<Object>) s.get("replies");
			replies.add(Call.map("userId", u.get("userId"), "userName", u.get("userName"), "comment", text, "createTime", Trade.now()));
			c.message = "回复成功";
		}
	}

	/**
	 * A post about productId of the signed-in user's order orderId, sent as multipart (text part "param", the
	 * picture as a file part the stand-in does not keep); its picture is /images/post_(id).png.
	 */
	@SuppressWarnings("unchecked")
	public void issueSunSingle(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		boolean bought = false;
		for (Map<String, Object> o : c.store.of("orders", u.get("userId"))) {
			for (Map<String, Object> l : String.valueOf(o.get("orderId")).equals(c.p("orderId")) ? (List<Map<String, Object>>) o.get("products")
					: new ArrayList<Map<String, Object>>()) {
				bought |= Store.num(l.get("productId")) == c.i("productId");
			}
		}
		String text = c.trimmed("comment");
		String title = c.trimmed("title");
		if (!bought) {
			c.fail(400, "订单中没有该商品");
		} else if (text.isEmpty()) {
			c.fail(400, "请输入晒单内容");
		} else {
			int id = Store.next(all(c, "sunSingles"), "sunSingleId", 0);
			List<Object> imgs = new ArrayList<Object>();
			imgs.add("http://m.shop.example/images/post_" + id + ".png");
			all(c, "sunSingles").add(Call.map("sunSingleId", id, "productId", c.i("productId"), "orderId", Store.num(c.p("orderId")),
					"userId", u.get("userId"), "userName", u.get("userName"),
					"title", title.isEmpty() ? c.store.goods(c.i("productId")).get("productName") : title, "comment", text,
					"createTime", Trade.now(), "imgs", imgs, "replies", new ArrayList<Object>()));
			c.message = "晒单成功";
		}
	}

	/** Like c.user(), but a failed sign-in also answers data.message, which the reviews screen shows before closing. */
	private static Map<String, Object> signedIn(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			c.data = Call.map("message", c.message);
		}
		return u;
	}

	private static Map<String, Object> post(Call c) {
		Map<String, Object> s = Store.find(all(c, "sunSingles"), "sunSingleId", c.i("sunSingleId"));
		if (s == null) {
			c.fail(400, "晒单不存在");
		}
		return s;
	}

	/** The rank whose minIntegral the user's integral reaches, highest first. */
	private static Map<String, Object> rank(Call c, int userId) {
		Map<String, Object> u = c.store.user(userId);
		int integral = u == null || u.get("integral") == null ? 0 : Store.num(u.get("integral"));
		Map<String, Object> best = Call.map("rankId", 0, "rankName", "");
		for (Map<String, Object> r : all(c, "ranks")) {
			if (integral >= Store.num(r.get("minIntegral")) && Store.num(r.get("minIntegral")) >= Store.num(best.getOrDefault("minIntegral", -1))) {
				best = r;
			}
		}
		return best;
	}

	/** The state's list name, made empty on first use. */
	private static List<Map<String, Object>> all(Call c, String name) {
		if (c.store.list(name) == null) {
			c.store.state.put(name, new ArrayList<Object>());
		}
		return c.store.list(name);
	}

	/** The rows of the state's list name whose key is id. */
	private static List<Map<String, Object>> of(Call c, String name, String key, int id) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : all(c, name)) {
			if (Store.num(m.get(key)) == id) {
				rows.add(m);
			}
		}
		return rows;
	}

	private static List<Map<String, Object>> newest(List<Map<String, Object>> list) {
		list = new ArrayList<Map<String, Object>>(list);
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return b.get("createTime").toString().compareTo(a.get("createTime").toString());
			}
		});
		return list;
	}

	private static double share(int n, int of) {
		return Math.round(n * 10000.0 / of) / 10000.0;
	}

	private static int size(Call c) {
		return c.i("pageSize") > 0 ? c.i("pageSize") : 10;
	}

	private static int index(Call c) {
		return Math.max(1, c.i("pageIndex"));
	}

	private static int pages(Call c, List<Map<String, Object>> list) {
		return Math.max(1, Call.pages(list.size(), size(c)));
	}

	private static List<Map<String, Object>> page(Call c, List<Map<String, Object>> list) {
		return Call.page(list, index(c), size(c));
	}
}
