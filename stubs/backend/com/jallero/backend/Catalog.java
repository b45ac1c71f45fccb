// Part of the backend stand-in: the catalog (categories, product lists with filters, sort and pages, search, channels, group purchases, topics).
package com.jallero.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sort keys: price (salePrice), sale (sales), update (updateTime), discount (share taken off the
 * market price); another key keeps the seed order. A filter ("screen") is "groupId_itemId,itemId-
 * groupId_itemId": a product matches when, for every group, it has one of the items (goods' attrs).
 */
class Catalog {

	/** The sub-categories of categoryId ("0" for the top); listProduct when one has none of its own. */
	public void categorypage(Call c) {
		int id = c.i("categoryId");
		List<Object> subs = new ArrayList<Object>();
		for (Map<String, Object> cat : c.store.list("categories")) {
			if (Store.num(cat.get("parentId")) == id) {
				subs.add(Call.map("catId", cat.get("catId"), "catName", cat.get("catName"), "listProduct", c.store.leaf(Store.num(cat.get("catId")))));
			}
		}
		Map<String, Object> self = c.store.category(id);
		c.data = Call.map("categoryId", String.valueOf(id), "categoryName", self == null ? "全部分类" : self.get("catName"), "subCategories", subs);
	}

	/** The goods of a category and its sub-categories, filtered, sorted and paged, with the filter groups. */
	@SuppressWarnings("unchecked")
	public void listpage(Call c) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : c.store.list("goods")) {
			if (c.store.within(Store.num(g.get("catId")), c.i("categoryId")) && matches(g, c.p("screen"))) {
				found.add(g);
			}
		}
		Map<String, Object> d = page(c, found);
		List<Object> selected = new ArrayList<Object>();
		String screen = Call.text(c.param, "screen");
		for (Map<String, Object> group : c.store.list("filters")) {
			for (String part : screen.split("-")) {
				if (part.startsWith(group.get("groupId") + "_")) {
					List<Object> items = new ArrayList<Object>();
					for (Map<String, Object> item : (List<Map<String, Object>>) group.get("items")) {
						if (("," + part.substring(part.indexOf('_') + 1) + ",").contains("," + item.get("itemId") + ",")) {
							items.add(item);
						}
					}
					selected.add(Call.map("groupId", group.get("groupId"), "groupName", group.get("groupName"), "items", items));
				}
			}
		}
		d.put("options", c.store.list("filters"));
		d.put("selected", selected);
		c.data = d;
	}

	/** Goods whose name holds the keyword; count is the page size, totalCount all that were found. */
	public void searchpage(Call c) {
		String keyword = c.trimmed("keyword");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : c.store.list("goods")) {
			if (!keyword.isEmpty() && g.get("productName").toString().contains(keyword)) {
				found.add(g);
			}
		}
		Map<String, Object> d = page(c, found);
		d.put("count", Math.max(1, c.i("pageSize")));
		d.put("totalCount", found.size());
		c.data = d;
	}

	/** A channel's goods by category (catId of its top category) and type (a sub-category). */
	@SuppressWarnings("unchecked")
	public void channel_channel_products(Call c) {
		Map<String, Object> ch = Store.find(c.store.list("channels"), "channelId", c.i("channelId"));
		if (ch == null) {
			c.fail(400, "频道不存在");
			return;
		}
		List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
		Map<Integer, Map<String, Object>> cats = new LinkedHashMap<Integer, Map<String, Object>>();
		for (Object id : (List<Object>) ch.get("goods")) {
			Map<String, Object> g = c.store.goods(Store.num(id));
			int type = Store.num(g.get("catId"));
			int top = c.store.top(type);
			if (!cats.containsKey(top)) {
				cats.put(top, Call.map("catId", top, "catName", c.store.category(top).get("catName"), "goodsType", new ArrayList<Object>()));
			}
			List<Object> types = (List<Object>) cats.get(top).get("goodsType");
			Map<String, Object> t = Call.map("typeId", type, "typeName", c.store.category(type).get("catName"));
			if (type != top && !types.contains(t)) {
				types.add(t);
			}
			if ((c.i("categoryId") == 0 || c.i("categoryId") == top) && (c.i("typeId") == 0 || c.i("typeId") == type)) {
				goods.add(g);
			}
		}
		int size = Math.max(1, c.i("pageSize"));
		int index = Math.max(1, c.i("pageIndex"));
		List<Object> products = new ArrayList<Object>();
		for (Map<String, Object> g : Call.page(goods, index, size)) {
			products.add(Call.map("productId", g.get("productId"), "productName", g.get("productName"), "productImg", g.get("displayImg"),
					"salePrice", g.get("salePrice"), "marketPrice", g.get("marketPrice")));
		}
		c.data = Call.map("channelName", ch.get("channelName"), "categories", new ArrayList<Object>(cats.values()), "products", products,
				"pageIndex", index, "pageCount", Math.max(1, Call.pages(goods.size(), size)));
	}

	/** The group purchase's time window, its number of goods and one page of them with the group price. */
	@SuppressWarnings("unchecked")
	public void groupon_groupon_list(Call c) {
		Map<String, Object> gp = Store.find(c.store.list("groupons"), "grouponId", c.i("grouponId"));
		if (gp == null) {
			c.fail(400, "团购不存在");
			return;
		}
		List<Map<String, Object>> all = (List<Map<String, Object>>) gp.get("products");
		int size = Math.max(1, c.i("pageSize"));
		int index = Math.max(1, c.i("pageIndex"));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> p : Call.page(all, index, size)) {
			Map<String, Object> g = c.store.goods(Store.num(p.get("productId")));
			list.add(Call.map("productId", g.get("productId"), "productName", g.get("productName"), "productImg", g.get("displayImg"),
					"salePrice", g.get("salePrice"), "grouponPrice", p.get("grouponPrice")));
		}
		c.data = Call.map("records", all.size(), "startTime", gp.get("startTime"), "endTime", gp.get("endTime"), "productList", list);
	}

	/** A topic's text and its goods (stars: mean review score); screen clothes, shoes or equip keeps one top category. */
	@SuppressWarnings("unchecked")
	public void topic(Call c) {
		Map<String, Object> t = Store.find(c.store.list("topics"), "topicId", c.i("topicId"));
		if (t == null) {
			c.fail(400, "专题不存在");
			return;
		}
		String[] screens = { "clothes", "shoes", "equip" };
		int only = 0;
		for (int i = 0; i < screens.length; i++) {
			only = screens[i].equals(c.p("screen")) ? i + 1 : only;
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Object id : (List<Object>) t.get("goods")) {
			Map<String, Object> g = c.store.goods(Store.num(id));
			if (only == 0 || c.store.top(Store.num(g.get("catId"))) == only) {
				found.add(g);
			}
		}
		Map<String, Object> d = page(c, found);
		List<Object> products = new ArrayList<Object>();
		for (Object o : (List<Object>) d.remove("products")) {
			Map<String, Object> p = (Map<String, Object>) o;
			int comments = 0;
			int stars = 0;
			for (Map<String, Object> r : Goods.list(c, "reviews")) {
				if (Store.num(r.get("productId")) == Store.num(p.get("productId"))) {
					comments++;
					stars += Store.num(r.get("score"));
				}
			}
			products.add(Call.map("productId", p.get("productId"), "productName", p.get("productName"), "productImg", p.get("productImage"),
					"salePrice", String.format("%.2f", ((Number) p.get("salePrice")).doubleValue()),
					"marketPrice", String.format("%.2f", ((Number) p.get("martketPrice")).doubleValue()),
					"stars", comments == 0 ? 0 : stars / comments, "comments", comments));
		}
		d.put("subject", t.get("subject"));
		d.put("detail", t.get("detail"));
		d.put("products", products);
		c.data = d;
	}

	/** Sorts by sortBy/sortOrder and answers one page: products, pageIndex, pageCount, records. */
	private static Map<String, Object> page(Call c, List<Map<String, Object>> goods) {
		final String by = Call.text(c.param, "sortBy");
		Comparator<Map<String, Object>> order = new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(key(a, by), key(b, by));
			}
		};
		if (!by.isEmpty() && key(goods.isEmpty() ? null : goods.get(0), by) == key(null, by)) {
			order = null;
		}
		goods = new ArrayList<Map<String, Object>>(goods);
		if (order != null) {
			Collections.sort(goods, "ASC".equals(c.p("sortOrder")) ? order : Collections.reverseOrder(order));
		}
		int size = Math.max(1, c.i("pageSize"));
		int index = Math.max(1, c.i("pageIndex"));
		List<Object> products = new ArrayList<Object>();
		for (Map<String, Object> g : Call.page(goods, index, size)) {
			products.add(Call.map("productId", g.get("productId"), "productName", g.get("productName"), "productImage", g.get("displayImg"),
					"salePrice", g.get("salePrice"), "martketPrice", g.get("marketPrice")));
		}
		return Call.map("products", products, "pageIndex", index, "pageCount", Math.max(1, Call.pages(goods.size(), size)), "records", goods.size());
	}

	private static double key(Map<String, Object> g, String by) {
		if (g == null) {
			return Double.NaN;
		}
		double sale = ((Number) g.get("salePrice")).doubleValue();
		if (by.equals("price")) {
			return sale;
		} else if (by.equals("sale")) {
			return ((Number) g.get("sales")).doubleValue();
		} else if (by.equals("update")) {
			return Double.parseDouble(g.get("updateTime").toString().replaceAll("\\D", ""));
		} else if (by.equals("discount")) {
			return 1 - sale / ((Number) g.get("marketPrice")).doubleValue();
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	private static boolean matches(Map<String, Object> g, String screen) {
		if (screen == null || screen.isEmpty()) {
			return true;
		}
		List<Object> attrs = (List<Object>) g.get("attrs");
		for (String part : screen.split("-")) {
			String group = part.substring(0, part.indexOf('_'));
			boolean any = false;
			for (String item : part.substring(part.indexOf('_') + 1).split(",")) {
				any |= attrs.contains(group + "_" + item);
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

}
