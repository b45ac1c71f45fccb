// Part of the backend stand-in: sign-in scopes (login, register, login check, logout, unionLogin.*, member card, device token),
// the user's account (balance, points, micro-shop application) and address book.
package com.jallero.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Account {

	private static final String BAD_LOGIN = "用户名或密码错误";
	private static final String NAME_TAKEN = "用户名已存在";
	private static final String[] ADDRESS = { "consignee", "provinceId", "provinceName", "cityId", "cityName", "districtId", "districtName", "street", "zipCode",
			"mobile", "tel", "email" };

	public void login(Call c) {
		Map<String, Object> u = c.store.user(c.p("userName"));
		if (u == null || !u.get("password").equals(c.p("password"))) {
			c.data = Call.map("message", BAD_LOGIN);
			c.fail(400, BAD_LOGIN);
			return;
		}
		signIn(c, u, "登录成功");
	}

	public void register(Call c) {
		if (c.store.user(c.p("userName")) != null) {
			c.data = Call.map("message", NAME_TAKEN);
			c.fail(400, NAME_TAKEN);
			return;
		}
		signIn(c, c.store.addUser(c.p("userName"), c.p("password")), "注册成功");
	}

	private void signIn(Call c, Map<String, Object> u, String message) {
		Map<String, Object> l = c.store.login(u);
		tie(c, c.session, l);
		Map<String, Object> d = new LinkedHashMap<String, Object>(l);
		d.put("nickname", u.get("nickname"));
		d.put("message", message);
		c.data = d;
		c.message = message;
	}

	public void user_user_checkLogin(Call c) {
		if (c.user() != null) {
			c.message = "已登录";
		}
	}

	public void logout(Call c) {
		Map<String, Object> l = c.store.loginOf(c.i("userId"), c.p("token"));
		if (l == null) {
			c.fail(400, "用户未登录");
			return;
		}
		c.store.map("logins").remove(l.get("stateKey"));
		c.message = "退出成功";
	}

	/** Member card sign-in: "phone" is the card password or the member's phone number. */
	public void memberLogin(Call c) {
		for (Map<String, Object> m : c.store.list("members")) {
			if (m.get("memberCardNo").equals(c.p("memberCardNo")) && (m.get("password").equals(c.p("phone")) || m.get("phone").equals(c.p("phone")))) {
				Map<String, Object> info = new LinkedHashMap<String, Object>(m);
				info.remove("password");
				info.remove("isRegister");
				c.data = Call.map("isTrue", true, "isRegister", m.get("isRegister"), "memberInfo", info);
				return;
			}
		}
		c.data = Call.map("isTrue", false);
		c.fail(400, "实体卡卡号与密码不匹配");
	}

	/** Finds the unexpired login by liningApp (its stateKey), else by the one tied to the SESSIONID session. */
	@SuppressWarnings("unchecked")
	public void unionLogin_unionLogin_checkLoginState(Call c) {
		Map<String, Object> s = (Map<String, Object>) c.store.map("sessions").get(c.p("SESSIONID"));
		Map<String, Object> l = live(c, c.p("liningApp"));
		if (l == null && s != null) {
			l = live(c, s.get("stateKey"));
		}
		if (l == null) {
			c.fail(400, "用户未登录");
			return;
		}
		unionReply(c, c.store.user(Store.num(l.get("userId"))), l);
	}

	@SuppressWarnings("unchecked")
	public void unionLogin_unionLogin_logout(Call c) {
		Map<String, Object> s = (Map<String, Object>) c.store.map("sessions").remove(c.p("SESSIONID"));
		if (s == null) {
			c.fail(400, "会话不存在");
			return;
		}
		c.store.map("logins").remove(s.get("stateKey"));
		c.message = "退出成功";
	}

	public void unionLogin_unionLogin_mobileMessage(Call c) {
		String phone = c.p("phoneNum");
		if (phone == null || !phone.matches("1\\d{10}")) {
			c.fail(400, "手机号码格式不正确");
			return;
		}
		c.store.map("codes").put(phone, String.format("%06d", new Random().nextInt(1000000)));
		c.message = "短信发送成功";
	}

	public void unionLogin_unionLogin_register(Call c) {
		String phone = c.p("phoneNum");
		if (phone == null || c.p("verifyCode") == null || !c.p("verifyCode").equals(c.store.map("codes").get(phone))) {
			c.fail(400, "验证码错误");
			return;
		}
		if (c.store.user(c.p("username")) != null) {
			c.fail(400, NAME_TAKEN);
			return;
		}
		c.store.map("codes").remove(phone);
		Map<String, Object> u = c.store.addUser(c.p("username"), c.p("password"));
		u.put("mobile", phone);
		unionReply(c, u, c.store.login(u));
		c.message = "注册成功";
	}

	/** Finding a password texts a new one to the user's phone: it takes effect at once. */
	public void unionLogin_unionLogin_getPwd(Call c) {
		Map<String, Object> u = c.store.user(String.valueOf(c.p("username")));
		if (u == null || u.get("mobile") == null) {
			c.fail(400, "用户不存在");
			return;
		}
		String password = String.format("%06d", new Random().nextInt(1000000));
		u.put("password", password);
		c.store.map("codes").put((String) u.get("mobile"), password);
		c.message = "新密码已发送到您的手机";
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> live(Call c, Object stateKey) {
		Map<String, Object> l = (Map<String, Object>) c.store.map("logins").get(stateKey);
		return l == null || Store.num(l.get("expire")) <= System.currentTimeMillis() / 1000 ? null : l;
	}

	/** Ties the login to the PHP session of that id, when there is one. */
	@SuppressWarnings("unchecked")
	private static void tie(Call c, String session, Map<String, Object> l) {
		Map<String, Object> s = (Map<String, Object>) c.store.map("sessions").get(session);
		if (s != null) {
			s.put("stateKey", l.get("stateKey"));
		}
	}

	/** Ties the login to the caller's PHP session (SESSIONID) and answers the union-login user fields. */
	private void unionReply(Call c, Map<String, Object> u, Map<String, Object> l) {
		tie(c, c.p("SESSIONID"), l);
		c.data = Call.map("pcustID", String.valueOf(u.get("userId")), "custID", u.get("userName"),
				"integral", u.get("integral"), "stateKey", l.get("stateKey"));
	}

	/** Balance (account U_YE) or points (U_JF) of the signed-in user. */
	public void getUserAccount(Call c) {
		Map<String, Object> u = c.user();
		if (u != null) {
			Object available = "U_JF".equals(c.p("account")) ? u.get("integral") : u.getOrDefault("balance", 0);
			c.data = Call.map("account", c.p("account"), "available", String.valueOf(available), "freezed", "0");
		}
	}

	/** The user's (shopId) micro-shop with its links, or 400 when the user has none. */
	public void wdz_apply_apply(Call c) {
		Map<String, Object> shop = c.store.map("weidian");
		if (Store.num(shop.get("userId")) != c.i("shopId")) {
			c.fail(400, "未申请微店");
			return;
		}
		String home = "http://wdz.shop.example/wap/weidian/index.php?subsite=wap&shopId=" + shop.get("shopId");
		c.data = Call.map("storeId", shop.get("shopId"), "storeName", shop.get("shopName"), "preview", home, "shareLink", home,
				"shareTitle", shop.get("shopName"), "shareContent", shop.get("remark"), "shareImage", shop.get("brandUrl"),
				"orderUrl", home + "&page=orders", "otatisticsUrl", home + "&page=statistics");
	}

	/** The address book of the user named by userId and userName, newest first, paged. */
	public void deliver(Call c) {
		Map<String, Object> u = c.store.user(c.i("userId"));
		if (u == null || !u.get("userName").equals(c.p("userName"))) {
			c.fail(400, "用户不存在");
			return;
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(c.store.of("addresses", u.get("userId")));
		if (!"ASC".equals(c.p("sortOrder"))) {
			Collections.reverse(all);
		}
		int size = Math.max(1, c.i("pageSize"));
		int index = Math.max(1, c.i("pageIndex"));
		List<Object> page = new ArrayList<Object>();
		for (Map<String, Object> d : Call.page(all, index, size)) {
			Map<String, Object> a = new LinkedHashMap<String, Object>(d);
			a.put("deliverId", a.remove("deliveryId"));
			a.put("provinceid", a.remove("provinceId"));
			a.put("cityid", a.remove("cityId"));
			page.add(a);
		}
		c.data = Call.map("deliveries", page, "pageIndex", index, "pageCount", Call.pages(all.size(), size), "records", all.size());
	}

	/** Adds an address; the user's first one becomes the default. */
	public void custdeliver(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		for (String k : new String[] { "consignee", "provinceName", "cityName", "street" }) {
			if (c.trimmed(k).isEmpty()) {
				c.fail(400, "收货地址不完整");
				return;
			}
		}
		List<Map<String, Object>> book = c.store.of("addresses", u.get("userId"));
		int id = Store.next(Store.rows(c.store.map("addresses")), "deliveryId", 0);
		boolean hasDefault = false;
		for (Map<String, Object> a : book) {
			hasDefault |= Boolean.TRUE.equals(a.get("isDefault"));
		}
		Map<String, Object> a = Call.map("deliveryId", id);
		for (String k : ADDRESS) {
			a.put(k, c.param.get(k));
		}
		a.put("isDefault", !hasDefault);
		book.add(a);
		c.data = Call.map("deliverId", id);
		c.message = "保存成功";
	}

	/** modifyFlg 1 changes the fields sent, 2 deletes; the reply's data.message tells which was done. */
	public void modifyDeliver(Call c) {
		Map<String, Object> u = c.user();
		if (u == null) {
			return;
		}
		List<Map<String, Object>> book = c.store.of("addresses", u.get("userId"));
		for (Map<String, Object> a : book) {
			if (String.valueOf(a.get("deliveryId")).equals(c.p("deliverId"))) {
				if (c.i("modifyFlg") == 2) {
					book.remove(a);
					if (Boolean.TRUE.equals(a.get("isDefault")) && !book.isEmpty()) {
						book.get(0).put("isDefault", true);
					}
					c.message = "删除成功";
				} else {
					for (String k : ADDRESS) {
						if (c.param.containsKey(k)) {
							a.put(k, c.param.get(k));
						}
					}
					c.message = "修改成功";
				}
				c.data = Call.map("message", c.message);
				return;
			}
		}
		c.fail(400, "收货地址不存在");
	}

	public void device_device_saveToken(Call c) {
		c.store.map("devices").put(c.p("deviceId"), new LinkedHashMap<String, Object>(c.param));
		c.message = "保存成功";
	}
}
