/*
 * Robolectric tests that drive the cart, checkout, one-click purchase, invoice and coupon screens
 * against an in-process backend from AppTestSupport. Each test seeds the backend's live lists
 * (carts, addresses, shippings) directly, then taps through the real activities. It asserts on the
 * backend's data, on StoreHelper values or on toasts and dialogs. The line and address builders
 * make seed data. cart() opens the cart and waits for its rows, checkout() seeds a user and opens
 * the order check screen, and submit() picks a shipping method and confirms. Replies arrive off
 * the main thread, so most steps poll with AppTestSupport.waitFor under a 10 s limit instead of
 * asserting at once.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallero.backend.Store;
import com.jallero.core.DBHelper;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.CheckOrderActivity;
import com.jallero.shop.activitys.ChooseAddressActivity;
import com.jallero.shop.activitys.EasyPurchaseActivity;
import com.jallero.shop.activitys.NeedInvoiceActivity;
import com.jallero.shop.activitys.UseCouponActivity;
import com.jallero.shop.activitys.SetupEasyPurchaseActivity;
import com.jallero.shop.activitys.ShippingMethodActivity;
import com.jallero.shop.activitys.ShopingCartActivity;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.trade.ShoppingCartChange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * App-side stored values, read to check what the screens saved locally, whereas server holds
	 * the backend's data.
	 */
	private final StoreHelper store = new StoreHelper(RuntimeEnvironment.getApplication());
	private final Store server = AppTestSupport.backend().store();

	/**
	 * A cart line of productType 1.
	 */
	private static Map<String, Object> line(int productId, int amount) {
		return line(productId, amount, 1);
	}

	/**
	 * Insertion-ordered map with a fixed createTime, so every seeded line differs only in product,
	 * type and amount.
	 */
	private static Map<String, Object> line(int productId, int amount, int productType) {
		Map<String, Object> l = new LinkedHashMap<String, Object>();
		l.put("productId", productId);
		l.put("productType", productType);
		l.put("amount", amount);
		l.put("createTime", "2024-03-20 10:00:00");
		return l;
	}

	private ShopingCartActivity cart(final int rows) throws Exception {
		// setup() runs the whole start-up sequence. The wait then requires exactly the given
		// number of list rows.
		final ShopingCartActivity cart = Robolectric.buildActivity(ShopingCartActivity.class).setup().get();
		final ListView list = (ListView) cart.findViewById(R.id.shoping_cart_listView);
		AppTestSupport.waitForListRows(list, rows);
		return cart;
	}

	@Test
	public void theCartChangesAQuantityAndRemovesALine() throws Exception {
		AppTestSupport.signIn("lisi");
		// server.of returns the list the backend serves, so clearing and refilling it decides what
		// the cart screen loads.
		final List<Map<String, Object>> lines = server.of("carts", 2);
		lines.clear();
		lines.add(line(1, 1));
		lines.add(line(3, 2));
		ShopingCartActivity cart = cart(2);
		// The two seeded amounts, 1 + 2, give the stored total of 3.
		assertEquals(3, store.getInteger("qty"));
		ListView list = (ListView) cart.findViewById(R.id.shoping_cart_listView);
		// Builds the first row with no recycled view and taps its amount field, which opens the
		// number dialog.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.alter_num_edittext).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.number_edit)).setText("4");
		// In this dialog the negative button is the one that applies the typed number, as the wait
		// below on amount 4 shows.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Object first = list.getAdapter().getItem(0);
		AppTestSupport.waitFor("the new amount on the server", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Either line is accepted, since the screen's row 0 need not be the backend's
				// first entry.
				return Integer.valueOf(4).equals(lines.get(0).get("amount")) || Integer.valueOf(4).equals(lines.get(1).get("amount"));
			}
		});
		// Menu info for position 0. The fake menu item returns it so that onContextItemSelected
		// treats the tap as a delete of that row.
		final AdapterView.AdapterContextMenuInfo first0 = new AdapterView.AdapterContextMenuInfo(row, 0, 0);
		RoboMenuItem delete = new RoboMenuItem() {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return first0;
			}
		};
		cart.onContextItemSelected(delete);
		AppTestSupport.waitFor("the line gone from the server", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lines.size() == 1;
			}
		});
		// Row 0 had an adapter item before the delete.
		assertTrue(first != null);
	}

	@Test
	public void checkoutTappedAsTheCartScreenComesUpBeforeItsReplyOpensNothing() throws Exception {
		server.addUser("early", "123456");
		AppTestSupport.signIn("early");
		// No waiting after resume, so the cart's reply has not been handled when checkout is
		// tapped and no screen may start.
		ShopingCartActivity cart = Robolectric.buildActivity(ShopingCartActivity.class).create().start().resume().get();
		cart.findViewById(R.id.checkoutBtn).performClick();
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	private CheckOrderActivity checkout(String name, Map<String, Object> address, int[] goods) throws Exception {
		return checkout(name, address, goods, 1);
	}

	/** A new user with one address, signed in, with the goods in the cart as goods of productType. */
	private CheckOrderActivity checkout(String name, Map<String, Object> address, int[] goods, int productType) throws Exception {
		// Reuses an existing user or adds one with the password 123456.
		Map<String, Object> user = server.user(name) != null ? server.user(name) : server.addUser(name, "123456");
		if (address != null) {
			server.of("addresses", user.get("userId")).add(address);
		}
		AppTestSupport.signIn(name);
		List<Map<String, Object>> lines = server.of("carts", user.get("userId"));
		lines.clear();
		// goods holds product/amount pairs, e.g. {1, 2, 3, 1} seeds product 1 with amount 2 and
		// product 3 with amount 1.
		for (int i = 0; i < goods.length; i += 2) {
			lines.add(line(goods[i], goods[i + 1], productType));
		}
		// the local database exists once the user has browsed goods; the home page stored its privilege flag
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().close();
		store.setString("showPrivilege", "1");
		// One cart row is expected for each pair.
		ShopingCartActivity cart = cart(goods.length / 2);
		cart.findViewById(R.id.checkoutBtn).performClick();
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(CheckOrderActivity.class.getName(), next.getComponent().getClassName());
		// The intent is launched as a real activity, and the idle lets its first posted work run.
		CheckOrderActivity check = AppTestSupport.launch(next);
		shadowOf(Looper.getMainLooper()).idle();
		return check;
	}

	private static Map<String, Object> address(int id) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		// A fixed Hangzhou address marked default. waitForDefaultAddress looks for its consignee
		// 王五.
		Object[] kv = { "deliveryId", id, "consignee", "王五", "provinceId", 330000, "provinceName", "浙江省", "cityId", 330100, "cityName", "杭州市",
				"districtId", 330106, "districtName", "西湖区", "street", "文一路1号", "zipCode", "310012", "mobile", "13900000005", "tel", "", "email", "",
				"isDefault", true };
		for (int i = 0; i < kv.length; i += 2) {
			a.put((String) kv[i], kv[i + 1]);
		}
		return a;
	}

	@Test
	public void aCheckoutWithAnAddressAndCashOnDeliverySubmitsAnOrderThatTheServerPrices() throws Exception {
		CheckOrderActivity check = checkout("buyer", address(301), new int[] { 1, 2, 3, 1 });
		final List<Map<String, Object>> orders = server.of("orders", server.user("buyer").get("userId"));
		submit(check);
		AppTestSupport.waitFor("the order", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return orders.size() == 1;
			}
		});
		Map<String, Object> order = orders.get(0);
		// two T-shirts at 99 and trousers at 189: over the free-shipping limit
		assertEquals(387.0, ((Number) order.get("payAmount")).doubleValue(), 0.001);
		assertEquals("王五", ((Map<?, ?>) order.get("delivery")).get("consignee"));
		// A placed order empties the buyer's cart on the backend.
		assertTrue(server.of("carts", server.user("buyer").get("userId")).isEmpty());
	}

	@Test
	public void theShippingPickerAsksAgainAfterTheServerHadNoMethods() throws Exception {
		final CheckOrderActivity check = checkout("picker", address(302), new int[] { 1, 1 });
		waitForDefaultAddress(check);
		// The backend's live shipping list is copied and emptied so the first tap gets no methods.
		// The finally restores it even if the wait fails.
		List<Map<String, Object>> shippings = server.list("shippings");
		List<Map<String, Object>> methods = new ArrayList<Map<String, Object>>(shippings);
		shippings.clear();
		try {
			final Dialog before = ShadowDialog.getLatestDialog();
			check.findViewById(R.id.showShippingMethod).performClick();
			AppTestSupport.waitFor("the refusal", 10000, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					Dialog d = ShadowDialog.getLatestDialog();
					// The refusal is recognised as a progress dialog newer than the one seen
					// before the tap, and already closed.
					return d != before && d instanceof MyProgressDialog && !d.isShowing();
				}
			});
		} finally {
			shippings.addAll(methods);
		}
		// the user taps again, as often as it takes, until the methods are listed
		AppTestSupport.waitFor("the shipping methods", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				if (d != null && d.findViewById(R.id.mylistview) != null) {
					return true;
				}
				// Each poll that finds no list taps the picker again.
				check.findViewById(R.id.showShippingMethod).performClick();
				return false;
			}
		});
	}

	private static void waitForDefaultAddress(final CheckOrderActivity check) throws Exception {
		AppTestSupport.waitFor("the default address", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView consignee = (TextView) check.findViewById(R.id.showConsigneeInfo);
				// Done once the consignee line starts with the seeded name.
				return consignee != null && consignee.getText().toString().startsWith("王五");
			}
		});
	}

	/** Once the default address is shown, picks the first shipping method and submits the order when the screen has worked out its totals. */
	private static void submit(final CheckOrderActivity check) throws Exception {
		waitForDefaultAddress(check);
		check.findViewById(R.id.showShippingMethod).performClick();
		AppTestSupport.waitFor("the shipping methods", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The list must also be filled, not just shown.
				return d != null && d.findViewById(R.id.mylistview) != null && ((ListView) d.findViewById(R.id.mylistview)).getCount() > 0;
			}
		});
		ListView methods = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mylistview);
		// Takes the first method, after which the idle lets the screen handle the choice.
		shadowOf(methods).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		// the screen shows the payment that goes with the chosen shipping once its totals are worked out
		AppTestSupport.waitForText((TextView) check.findViewById(R.id.showpayment), "货到付款");
		final View submit = check.findViewById(R.id.submitOrderBtn);
		// the totals are worked out on a thread of the screen's own; submit asks for confirmation once they are
		AppTestSupport.waitFor("the confirmation", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Taps on every poll, since taps before the totals are ready bring no
				// confirmation.
				submit.performClick();
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && "确定要提交订单吗".equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		// As in the cart dialog, the negative button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theOrderPromotionStaysOffThePayableOnceTheDefaultAddressIsTaken() throws Exception {
		// three trousers at 189 make 567, over the 500 of the order promotion that the cart's sync keeps and that takes 50 off
		new ShoppingCartChange(RuntimeEnvironment.getApplication()).setCartPromotionInfo(1, "全场满500减50", 50f);
		CheckOrderActivity check = checkout("promoted", address(305), new int[] { 3, 3 });
		// 567 − 50 gives the payable 517.0元 shown here, and the promotion row shows the 50 as
		// −50.0元.
		AppTestSupport.waitForText((TextView) check.findViewById(R.id.showPayables), "517.0元");
		assertEquals("-50.0元", ((TextView) check.findViewById(R.id.showpromotionValue)).getText().toString());
	}

	@Test
	public void goodsExchangedForMorePointsThanTheUserHasAreRefused() throws Exception {
		Map<String, Object> user = server.addUser("fewpoints", "123456");
		// The user gets 100 points, against 200 needed for the bottle below.
		user.put("integral", 100);
		// a water bottle for 200 points, in the cart as points goods (productType 4)
		submit(checkout("fewpoints", address(303), new int[] { 6, 1 }, 4));
		AppTestSupport.waitForToast("积分不足");
		assertTrue(server.of("orders", user.get("userId")).isEmpty());
		// The refused order neither creates an order nor takes points.
		assertEquals(100, user.get("integral"));
	}

	@Test
	public void aCheckoutWithNoAddressIsRefused() throws Exception {
		CheckOrderActivity check = checkout("nohome", null, new int[] { 1, 1 });
		// With no address the refusal toast comes straight from the tap, without waiting for any
		// reply.
		check.findViewById(R.id.submitOrderBtn).performClick();
		assertEquals("请填写收货人信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void easyPurchaseIsSetUpWithTheDefaultAddressAndAChosenShipping() throws Exception {
		Map<String, Object> user = server.addUser("easy", "123456");
		server.of("addresses", user.get("userId")).add(address(302));
		AppTestSupport.signIn("easy");
		final EasyPurchaseActivity easy = Robolectric.buildActivity(EasyPurchaseActivity.class).setup().get();
		AppTestSupport.runRequestService(easy);
		final Intent[] started = new Intent[1];
		// once the server's answer is in, "add" knows that the user has an address
		AppTestSupport.waitFor("the saved addresses", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll taps add and reads the started intent, until that intent says the user
				// has an address.
				easy.findViewById(R.id.addEasyPurchaseBtn).performClick();
				started[0] = shadowOf(easy).getNextStartedActivity();
				return started[0].getBooleanExtra("isHaveAddress", false);
			}
		});
		Intent setupIntent = started[0];
		ActivityController<SetupEasyPurchaseActivity> setup = Robolectric.buildActivity(SetupEasyPurchaseActivity.class, setupIntent).setup();
		setup.get().findViewById(R.id.consignee_info_btn).performClick();
		// Opens the address book from the setup screen, and tapping its first entry picks it.
		ChooseAddressActivity choose = AppTestSupport.launch(shadowOf(setup.get()).getNextStartedActivity());
		AppTestSupport.runRequestService(choose);
		final ListView book = (ListView) choose.findViewById(R.id.addressAdminListView);
		AppTestSupport.waitForRowsAtLeast(book, 1);
		shadowOf(book).performItemClick(0);
		// Pausing and resuming the setup screen makes it take up the address just picked.
		setup.pause().resume();
		setup.get().findViewById(R.id.shipping_method_btn).performClick();
		Intent shippingIntent = shadowOf(setup.get()).getNextStartedActivity();
		assertEquals(ShippingMethodActivity.class.getName(), shippingIntent.getComponent().getClassName());
		ShippingMethodActivity shipping = AppTestSupport.launch(shippingIntent);
		ListView methods = (ListView) shipping.findViewById(R.id.shippngMenthodView);
		shadowOf(methods).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Picking a method closes the shipping screen.
		assertTrue(shipping.isFinishing());
		setup.pause().resume();
		setup.get().findViewById(R.id.keepEasyPurchaseBtn).performClick();
		assertTrue(setup.get().isFinishing());
		// The backend keeps one-click profiles keyed by the user id as text. deliverId 302 is the
		// id of the seeded address.
		Map<?, ?> profile = (Map<?, ?>) server.map("easyBuy").get(String.valueOf(user.get("userId")));
		assertEquals(302, ((Number) profile.get("deliverId")).intValue());
		assertEquals(Boolean.TRUE, profile.get("useFlg"));
	}

	@Test
	public void anInvoiceForACompanyIsSavedAndOneWithNoNameRefused() throws Exception {
		Map<String, Object> user = server.addUser("firm", "123456");
		AppTestSupport.signIn("firm");
		NeedInvoiceActivity invoice = Robolectric.buildActivity(NeedInvoiceActivity.class).setup().get();
		// Asks for an invoice for a company, then saves with the name still empty, which must be
		// refused.
		invoice.findViewById(R.id.Radio_yes).performClick();
		invoice.findViewById(R.id.unitRadio).performClick();
		invoice.findViewById(R.id.keepBtn).performClick();
		assertEquals("单位名称不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) invoice.findViewById(R.id.unitNameEditText)).setText("杭州运动用品有限公司");
		invoice.findViewById(R.id.InvoiceContentSpinner).performClick();
		// The content choice is taken from the first entry of the dialog's list.
		ListView contents = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mylistview);
		shadowOf(contents).performItemClick(0);
		invoice.findViewById(R.id.keepBtn).performClick();
		assertEquals("发票保存成功！", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> saved = server.of("invoices", user.get("userId"));
		// The newest saved invoice carries the company name as its title.
		assertEquals("杭州运动用品有限公司", saved.get(saved.size() - 1).get("title"));
	}

	@Test
	public void aHeldCouponIsCheckedAndTakenToTheCheckout() throws Exception {
		// Uses the backend's existing user "test", who must hold a coupon for the list to fill.
		AppTestSupport.signIn("test");
		final UseCouponActivity coupons = Robolectric.buildActivity(UseCouponActivity.class).setup().get();
		AppTestSupport.runRequestService(coupons);
		final ListView held = (ListView) coupons.findViewById(R.id.orderCouponList);
		AppTestSupport.waitForRowsAtLeast(held, 1);
		shadowOf(held).performItemClick(0);
		// Tapping a held coupon fills in a count of 1.
		assertEquals("1", ((EditText) coupons.findViewById(R.id.couponNumber)).getText().toString());
		coupons.findViewById(R.id.useCouponBtn).performClick();
		AppTestSupport.runRequestService(coupons);
		AppTestSupport.waitForFinish(coupons);
		// The chosen coupon's value and name are stored locally for the checkout to read.
		assertEquals(20f, store.getFloat("getcouponValue"), 0.001f);
		assertEquals("满200减20", store.getString("getcouponName"));
	}
}
