// Part of the backend stand-in: the micro-shop (微店) a user runs: its fitment (name, sign board, remark and its colour,
// mode board, background image, sort rule), the goods on and off its shelf with their hot-sale flag, its own goods
// categories, uploaded images, and the mall's top categories offered when adding goods.
package com.jallero.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The shop is the seed's "weidian" {shopId, userId, shopName, remark, color, mouldId, backgroundImage, brandUrl (sign
 * board), userImage, sortRule (1 shelf time, 2 goods category), goods: [{productId, state (1 on the shelf, 0 off),
 * recommend, time (put on the shelf)}], categories: [{categoryId, categoryName, goods: [productId]}]}. A request names
 * it by userId and, when it sends one, storeId (the shopId that wdz.apply.apply gave the app). Also read: weidianMoulds
 * [{mouldCode, mouldName, mouldUrl}] and weidianImages [{imageId, userId (0: offered to every shop), imageType (1
 * background, 2 sign board), url, createTime}]; the mall's categories and goods. Where the app reads a refusal's
 * message in onFailure, the refusal is sent as HTTP 400.
 */
class WeiDian {

	/** The app's own rule list: ruleId is its position plus one. */
	private static final String[] RULES = { "按上架时间", "商品分类" };

	/** The mall's top categories (listProduct: it has no sub-categories) to pick goods for the shop from. */
	public void shopHome(Call c) {
		List<Object> classified = new ArrayList<Object>();
		for (Map<String, Object> cat : c.store.list("categories")) {
			if (Store.num(cat.get("parentId")) == 0) {
				classified.add(Call.map("listProduct", c.store.leaf(Store.num(cat.get("catId"))), "catId", cat.get("catId"), "catName", cat.get("catName"), "imgSrc", cat.get("imgSrc")));
			}
		}
		c.data = Call.map("detail", Call.map("classified", classified));
	}

	public void renovation_customer_home(Call c) {
		Map<String, Object> s = shop(c, false);
		if (s != null) {
			Map<String, Object> m = Store.find(c.store.list("weidianMoulds"), "mouldCode", Store.num(s.get("mouldId")));
			c.data = Call.map("userName", c.store.user(Store.num(s.get("userId"))).get("nickname"), "userImage", Call.text(s, "userImage"),
					"storeName", Call.text(s, "shopName"), "brandUrl", Call.text(s, "brandUrl"), "remark", Call.text(s, "remark"), "color", Call.text(s, "color"),
					"mouldName", m == null ? "" : m.get("mouldName"), "sortBy", RULES[Math.max(1, Math.min(RULES.length, Store.num(s.getOrDefault("sortRule", 1)))) - 1]);
		}
	}

	/** The app reads the new shop name back as data.userName. */
	public void renovation_customer_modifyName(Call c) {
		Map<String, Object> s = shop(c, false);
		String name = c.trimmed("modifyName");
		if (s != null && name.isEmpty()) {
			c.fail(400, "微店名称不允许为空");
		} else if (s != null) {
			s.put("shopName", name);
			c.data = Call.map("userId", String.valueOf(s.get("userId")), "userName", name);
			c.message = "店铺名称修改成功";
		}
	}

	/** The mode boards, the shop's own one marked default 1. */
	public void renovation_mould_getMould(Call c) {
		Map<String, Object> s = shop(c, false);
		if (s != null) {
			List<Object> moulds = new ArrayList<Object>();
			Object current = "";
			for (Map<String, Object> m : c.store.list("weidianMoulds")) {
				boolean on = Store.num(m.get("mouldCode")) == Store.num(s.get("mouldId"));
				current = on ? m.get("mouldName") : current;
				moulds.add(Call.map("mouldCode", m.get("mouldCode"), "mouldUrl", m.get("mouldUrl"), "default", on ? 1 : 0));
			}
			c.data = Call.map("mouldExplain", "共" + moulds.size() + "套模板，当前使用「" + current + "」，点选即可更换", "mouldArray", moulds);
		}
	}

	public void renovation_mould_setMould(Call c) {
		Map<String, Object> s = shop(c, false);
		Map<String, Object> m = Store.find(c.store.list("weidianMoulds"), "mouldCode", c.i("mouldCode"));
		if (s != null && m == null) {
			c.fail(400, "模板不存在");
		} else if (s != null) {
			s.put("mouldId", m.get("mouldCode"));
			c.data = Call.map("mouldCode", m.get("mouldCode"), "mouldName", m.get("mouldName"));
			c.message = "模板设置成功";
		}
	}

	/** The backgrounds the shop may use (its uploads, newest first, then the stock ones); its current one default 1. */
	public void renovation_mould_getBackgroundImage(Call c) {
		Map<String, Object> s = shop(c, false);
		if (s != null) {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> img : backgrounds(c, s)) {
				list.add(Call.map("mouldCode", img.get("imageId"), "mouldUrl", img.get("url"), "default", img.get("url").equals(s.get("backgroundImage")) ? 1 : 0));
			}
			c.data = Call.map("mouldUrlArray", list);
		}
	}

	/** mouldCode names a background by its imageId (an upload's imgageId). */
	public void renovation_mould_setBackgroundImage(Call c) {
		Map<String, Object> s = shop(c, false);
		if (s != null) {
			for (Map<String, Object> img : backgrounds(c, s)) {
				if (Store.num(img.get("imageId")) == c.i("mouldCode")) {
					s.put("backgroundImage", img.get("url"));
					c.data = Call.map("mouldCode", img.get("imageId"), "mouldUrl", img.get("url"));
					c.message = "背景图设置成功";
					return;
				}
			}
			c.fail(400, "背景图不存在");
		}
	}

	/** Keeps the image (the file part itself never reaches the stand-in); a sign board (type 2) or head photo (type 3) becomes the shop's at once. */
	public void image_image_upload(Call c) {
		Map<String, Object> s = shop(c, false);
		int type = c.i("imageType");
		if (s != null && (type < 1 || type > 3)) {
			c.fail(400, "图片类型不正确");
		} else if (s != null) {
			List<Map<String, Object>> images = c.store.list("weidianImages");
			int id = Store.next(images, "imageId", 0);
			String url = "http://m.shop.example/images/upload_" + id + ".png";
			images.add(Call.map("imageId", id, "userId", s.get("userId"), "imageType", type, "url", url, "createTime", Trade.now()));
			if (type == 2) {
				s.put("brandUrl", url);
			} else if (type == 3) {
				s.put("userImage", url);
			}
			c.data = Call.map("imgageId", id, "imageUrl", url);
			c.message = "上传成功";
		}
	}

	/** Drops the shop's goods the mall no longer sells, and category entries of goods no longer in the shop. */
	public void customer_weidian_sync(Call c) {
		Map<String, Object> s = shop(c, false);
		if (s != null) {
			goods(s).removeIf(r -> c.store.goods(Store.num(r.get("productId"))) == null);
			for (Map<String, Object> cat : categories(s)) {
				members(cat).removeIf(id -> record(s, Store.num(id)) == null);
			}
			int on = 0;
			for (Map<String, Object> r : goods(s)) {
				on += Store.num(r.get("state"));
			}
			c.message = "同步完成：在售" + on + "件，已下架" + (goods(s).size() - on) + "件，分类" + categories(s).size() + "个";
			c.data = Call.map("message", c.message);
		}
	}

	/** A request without color (MyWeiDianActiivty's) keeps the shop's colour. */
	public void customer_weidian_setRemark(Call c) {
		Map<String, Object> s = shop(c, true);
		String remark = Call.text(c.param, "remark");
		String color = c.p("color") != null ? c.p("color") : s != null ? Call.text(s, "color") : "";
		if (s != null && (remark.trim().isEmpty() || remark.length() > 70)) {
			c.refuse("寄语不能为空且不超过70个字");
		} else if (s != null && !color.matches("#[0-9a-fA-F]{6}")) {
			c.refuse("寄语颜色不正确");
		} else if (s != null) {
			s.put("remark", remark);
			s.put("color", color.toLowerCase());
			c.message = "提交成功";
		}
	}

	/** One shelf (goodState), or one shop category's goods on it, or its hot-sale (is_recommend 1) or other goods. */
	public void goods_list_search(Call c) {
		Map<String, Object> s = shop(c, false);
		Map<String, Object> cat = s == null || !c.param.containsKey("categoryId") ? null : Store.find(categories(s), "categoryId", c.i("categoryId"));
		if (s != null && c.param.containsKey("categoryId") && cat == null) {
			c.fail(400, "分类不存在");
		} else if (s != null) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : goods(s)) {
				int id = Store.num(r.get("productId"));
				Map<String, Object> g = c.store.goods(id);
				if (g != null && Store.num(r.get("state")) == c.i("goodState") && (cat == null || has(cat, id))
						&& (!c.param.containsKey("is_recommend") || Boolean.TRUE.equals(r.get("recommend")) == (c.i("is_recommend") == 1))) {
					items.add(item(s, g, r.get("time")));
				}
			}
			page(c, items, "暂无商品");
		}
	}

	/** The mall's goods of catId and below (all without it), by keyword when type is 2: the goods to add to the shop. */
	public void goods_list_searchByAll(Call c) {
		Map<String, Object> s = shop(c, false);
		if (s != null) {
			String key = c.trimmed("keyword");
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : c.store.list("goods")) {
				if ((c.p("catId") == null || c.p("catId").isEmpty() || c.store.within(Store.num(g.get("catId")), c.i("catId")))
						&& (c.i("type") != 2 || g.get("productName").toString().contains(key))) {
					items.add(item(s, g, g.get("updateTime")));
				}
			}
			page(c, items, key.isEmpty() ? "暂无商品" : "没有找到相关商品");
		}
	}

	/** Takes goods out of oldCategoryId, into categoryId when it is sent. */
	public void goods_list_move(Call c) {
		Map<String, Object> s = shop(c, true);
		if (s == null) {
			return;
		}
		Map<String, Object> from = Store.find(categories(s), "categoryId", c.i("oldCategoryId"));
		Map<String, Object> to = c.param.containsKey("categoryId") ? Store.find(categories(s), "categoryId", c.i("categoryId")) : null;
		if (from == null || c.param.containsKey("categoryId") && to == null) {
			c.refuse("分类不存在");
		} else if (to == from) {
			c.refuse("请选择其他分类");
		} else if (list(c, "list").isEmpty()) {
			c.refuse("请选择一款商品");
		} else {
			for (Object id : list(c, "list")) {
				if (!has(from, Store.num(id))) {
					c.refuse("商品不在该分类中");
					return;
				}
			}
			for (Object id : list(c, "list")) {
				members(from).removeIf(o -> Store.num(o) == Store.num(id));
				if (to != null && !has(to, Store.num(id))) {
					members(to).add(Store.num(id));
				}
			}
			c.message = to == null ? "已移出分类" : "已移至" + to.get("categoryName");
		}
	}

	/** editId 0 takes the goods off the shelf (no longer hot-sale), 1 puts them on (a new shelf time), 2 drops them from the shop. */
	public void goods_list_edit(Call c) {
		Map<String, Object> s = shop(c, true);
		Map<String, Object> r = s == null ? null : record(s, c.i("productId"));
		int edit = c.i("editId");
		if (s != null && r == null) {
			c.refuse("微店中没有该商品");
		} else if (s != null && edit == 2) {
			goods(s).remove(r);
			for (Map<String, Object> cat : categories(s)) {
				members(cat).removeIf(o -> Store.num(o) == c.i("productId"));
			}
			c.message = "删除成功";
		} else if (s != null && edit != 0 && edit != 1) {
			c.refuse("操作类型不正确");
		} else if (s != null && Store.num(r.get("state")) == edit) {
			c.refuse(edit == 1 ? "商品已在售" : "商品已下架");
		} else if (s != null) {
			r.put("state", edit);
			if (edit == 1) {
				r.put("time", Trade.now());
			} else {
				r.put("recommend", false);
			}
			c.message = edit == 1 ? "上架成功" : "下架成功";
		}
	}

	/** editId 1 adds mall goods to shop categories; goods not yet in the shop go onto its shelf. */
	public void goods_list_editByAll(Call c) {
		Map<String, Object> s = shop(c, false);
		if (s == null) {
			return;
		}
		List<Map<String, Object>> cats = new ArrayList<Map<String, Object>>();
		for (Object id : list(c, "categoryArray")) {
			cats.add(Store.find(categories(s), "categoryId", Store.num(id)));
		}
		boolean known = !cats.contains(null);
		for (Object id : list(c, "productIdArray")) {
			known &= c.store.goods(Store.num(id)) != null;
		}
		if (c.i("editId") != 1 || cats.isEmpty() || list(c, "productIdArray").isEmpty() || !known) {
			c.fail(400, "添加失败：分类或商品不存在");
			return;
		}
		for (Object o : list(c, "productIdArray")) {
			int id = Store.num(o);
			if (record(s, id) == null) {
				goods(s).add(Call.map("productId", id, "state", 1, "recommend", false, "time", Trade.now()));
			}
			for (Map<String, Object> cat : cats) {
				if (!has(cat, id)) {
					members(cat).add(id);
				}
			}
		}
		c.message = "添加成功";
	}

	/** editId 1 makes goods on the shelf hot-sale, 0 ends it. */
	public void goods_list_setRecommendGoods(Call c) {
		Map<String, Object> s = shop(c, true);
		int edit = c.i("editId");
		if (s == null) {
			return;
		}
		boolean ok = (edit == 0 || edit == 1) && !list(c, "list").isEmpty();
		for (Object id : list(c, "list")) {
			Map<String, Object> r = record(s, Store.num(id));
			ok &= r != null && Store.num(r.get("state")) == 1;
		}
		if (!ok) {
			c.refuse("只有在售商品可以设为热销");
			return;
		}
		for (Object id : list(c, "list")) {
			record(s, Store.num(id)).put("recommend", edit == 1);
		}
		c.message = edit == 1 ? "已加入热销" : "已移出热销";
	}

	/** The app shows data (a text) whatever the code. */
	public void goods_list_setGoodsSort(Call c) {
		Map<String, Object> s = shop(c, false);
		int rule = c.i("ruleId");
		if (s != null && (rule < 1 || rule > RULES.length)) {
			c.fail(400, "请选择排序规则");
		} else if (s != null) {
			s.put("sortRule", rule);
			c.message = "排序规则已设为" + RULES[rule - 1];
		}
		c.data = c.message;
	}

	public void goods_category_add(Call c) {
		Map<String, Object> s = shop(c, true);
		String name = s == null ? null : categoryName(c, s, 0, true);
		if (name != null) {
			int id = Store.next(categories(s), "categoryId", 0);
			categories(s).add(Call.map("categoryId", id, "categoryName", name, "goods", new ArrayList<Object>()));
			c.data = Call.map("categoryID", id, "categoryName", name);
			c.message = "新建分类成功";
		}
	}

	/** type 3 lists the shop's categories (goodsAmount: their goods on the shelf), 1 renames one, 2 deletes one. */
	public void goods_category_edit(Call c) {
		Map<String, Object> s = shop(c, false);
		int type = c.i("type");
		Map<String, Object> cat = s == null ? null : Store.find(categories(s), "categoryId", c.i("categoryId"));
		if (s != null && type == 3) {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> k : categories(s)) {
				int on = 0;
				for (Object id : members(k)) {
					Map<String, Object> r = record(s, Store.num(id));
					on += r == null ? 0 : Store.num(r.get("state"));
				}
				list.add(Call.map("categoryID", k.get("categoryId"), "categoryName", k.get("categoryName"), "goodsAmount", on));
			}
			c.data = Call.map("list", list);
		} else if (s != null && (cat == null || type != 1 && type != 2)) {
			c.fail(400, "分类不存在");
		} else if (s != null && type == 2) {
			categories(s).remove(cat);
			c.message = "删除成功";
		} else if (s != null) {
			String name = categoryName(c, s, Store.num(cat.get("categoryId")), false);
			if (name != null) {
				cat.put("categoryName", name);
				c.message = "修改成功";
			}
		}
	}

	/** The user's shop, if storeId (when sent) is its id; else a refusal. */
	private static Map<String, Object> shop(Call c, boolean http) {
		Map<String, Object> s = c.store.map("weidian");
		if (s == null || Store.num(s.get("userId")) != c.i("userId") || c.param.containsKey("storeId") && Store.num(s.get("shopId")) != c.i("storeId")) {
			no(c, http, "微店不存在");
			return null;
		}
		return s;
	}

	/** A refusal, answered as an HTTP 400 too where the app reads it in onFailure (http). */
	private static void no(Call c, boolean http, String why) {
		if (http) {
			c.refuse(why);
		} else {
			c.fail(400, why);
		}
	}

	/** A category name that is not blank and no other category (than self) has. */
	private static String categoryName(Call c, Map<String, Object> s, int self, boolean http) {
		String name = c.trimmed("categoryName");
		String why = name.isEmpty() ? "分类名称不能为空" : null;
		for (Map<String, Object> cat : categories(s)) {
			why = Store.num(cat.get("categoryId")) != self && name.equals(cat.get("categoryName")) ? "分类名称已存在" : why;
		}
		if (why != null) {
			no(c, http, why);
		}
		return why == null ? name : null;
	}

	/** Sorts by sortName (sale: sales, else the time) and sortBy (asc, else desc) and answers page of rp. */
	private static void page(Call c, List<Map<String, Object>> items, String none) {
		if (items.isEmpty()) {
			c.fail(400, none);
			return;
		}
		boolean bySale = "sale".equals(c.p("sortName"));
		Comparator<Map<String, Object>> order = (a, b) -> {
			int d = bySale ? Integer.compare(Store.num(a.get("salesVolume")), Store.num(b.get("salesVolume"))) : a.get("time").toString().compareTo(b.get("time").toString());
			return d != 0 ? d : Integer.compare(Store.num(a.get("productId")), Store.num(b.get("productId")));
		};
		items.sort("asc".equalsIgnoreCase(c.p("sortBy")) ? order : order.reversed());
		int rp = Math.max(1, c.i("rp"));
		int page = Math.max(1, c.i("page"));
		List<Object> list = new ArrayList<Object>(Call.page(items, page, rp));
		c.data = Call.map("count", items.size(), "page", page, "rp", rp, "list", list);
	}

	/** shareImage is the goods' link in this shop: the app copies and shares it. */
	private static Map<String, Object> item(Map<String, Object> s, Map<String, Object> g, Object time) {
		return Call.map("productId", g.get("productId"), "productName", g.get("productName"), "productImage", g.get("displayImg"),
				"sale", String.format("%.2f", ((Number) g.get("salePrice")).doubleValue()), "salesVolume", g.getOrDefault("sales", 0), "time", time,
				"shareImage", "http://m.shop.example/wap/goods-" + g.get("productId") + ".html?shopId=" + s.get("shopId"));
	}

	private static List<Map<String, Object>> backgrounds(Call c, Map<String, Object> s) {
		List<Map<String, Object>> own = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> stock = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> img : c.store.list("weidianImages")) {
			int owner = Store.num(img.get("userId"));
			if (Store.num(img.get("imageType")) == 1 && owner == 0) {
				stock.add(img);
			} else if (Store.num(img.get("imageType")) == 1 && owner == Store.num(s.get("userId"))) {
				own.add(0, img);
			}
		}
		own.addAll(stock);
		return own;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> goods(Map<String, Object> s) {
		return (List<Map<String, Object>>) s.get("goods");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> categories(Map<String, Object> s) {
		return (List<Map<String, Object>>) s.get("categories");
	}

	@SuppressWarnings("unchecked")
	private static List<Object> members(Map<String, Object> cat) {
		return (List<Object>) cat.get("goods");
	}

	private static boolean has(Map<String, Object> cat, int id) {
		return members(cat).stream().anyMatch(o -> Store.num(o) == id);
	}

	private static Map<String, Object> record(Map<String, Object> s, int id) {
		return Store.find(goods(s), "productId", id);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Call c, String key) {
		Object v = c.param.get(key);
		return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
	}

}
