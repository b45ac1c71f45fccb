/*
 * Robolectric tests of the product detail screen: showing data, adding to the cart, recording the
 * product as viewed, collecting, buying now, checking a security code and one-tap easy buy. `open`
 * builds the detail screen and waits until the product name from the store appears, so every test
 * acts on a loaded screen. Tests that check a user's cart, favorites or orders clear or measure
 * that user's store list first. They then watch the same list object grow, which only works if the
 * store updates that object in place.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jallero.backend.Store;
import com.jallero.shop.activitys.BuyNowActivity;
import com.jallero.shop.activitys.DescriptionOfGoodsActivity;
import com.jallero.shop.activitys.EasyBuyOrderActivity;
import com.jallero.shop.activitys.Product_detailsActivity;
import com.jallero.shop.activitys.SecurityActivity;
import com.jallero.trade.BrowserHistory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	private final Store server = AppTestSupport.backend().store();

	/**
	 * The product id travels as a String extra. Integer.parseInt makes a non-numeric id throw
	 * before any waiting starts.
	 */
	private Product_detailsActivity open(String productId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Product_detailsActivity.class).putExtra("productId", productId);
		final Product_detailsActivity detail = Robolectric.buildActivity(Product_detailsActivity.class, intent).setup().get();
		final String name = (String) server.goods(Integer.parseInt(productId)).get("productName");
		AppTestSupport.waitForText((TextView) detail.findViewById(R.id.product_details_text), name);
		return detail;
	}

	@Test
	public void aProductShowsItsDataAndGoesIntoTheCartAndTheViewedList() throws Exception {
		AppTestSupport.signIn("lisi");
		// The cart list of user 2 is emptied, so the first line found later is the one this click
		// adds.
		List<Map<String, Object>> cart = server.of("carts", 2);
		cart.clear();
		Product_detailsActivity detail = open("3");
		// The most recent entry in the browsing history must be product 3, recorded just by
		// opening its screen.
		assertEquals(3, new BrowserHistory(detail).getBrowserProducts()[0].getProductID());
		detail.findViewById(R.id.add_cartbtn).performClick();
		// The add-to-cart request is served by running the queued request service by hand, then
		// the test polls up to 10000 ms for the line.
		AppTestSupport.runRequestService(detail);
		AppTestSupport.waitFor("the cart line", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !cart.isEmpty();
			}
		});
		assertEquals(3, ((Number) cart.get(0).get("productId")).intValue());
		detail.findViewById(R.id.goods_details_btnlayout).performClick();
		Intent description = shadowOf(detail).getNextStartedActivity();
		assertEquals(DescriptionOfGoodsActivity.class.getName(), description.getComponent().getClassName());
		// The description screen receives the product's productDetail from the store as the
		// "description" extra.
		assertEquals(server.goods(3).get("productDetail"), description.getStringExtra("description"));
	}

	@Test
	public void aSignedInUserCollectsAProductOnceAndBuysItNow() throws Exception {
		AppTestSupport.signIn("lisi");
		List<Map<String, Object>> favorites = server.of("favorites", 2);
		favorites.clear();
		Product_detailsActivity detail = open("4");
		// Each round opens the more-menu popup, idles the main looper so the popup is shown, then
		// taps collect. The second round must answer "already collected" and leave exactly one
		// favorite.
		for (int i = 0; i < 2; i++) {
			detail.findViewById(R.id.product_detail_more).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			menu.findViewById(R.id.pop_title_collection).performClick();
		}
		assertEquals("您已收藏了该商品！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favorites.size());
		detail.findViewById(R.id.buyNowbtn).performClick();
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(BuyNowActivity.class.getName(), buy.getComponent().getClassName());
		// Buy now defaults to a quantity of 1.
		assertEquals(1, buy.getIntExtra("count", 0));
	}

	@Test
	public void aGuestIsAskedToSignInToCollect() throws Exception {
		// No sign-in step runs, so the screen sees a guest and collecting must ask for a login.
		AppTestSupport.backend();
		Product_detailsActivity detail = open("4");
		detail.findViewById(R.id.product_detail_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_title_collection).performClick();
		assertEquals("您还未登录呢,登录后就可以收藏哦!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAuthenticCodeShowsItsProduct() throws Exception {
		AppTestSupport.backend();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class).putExtra("securityCode", "202403150002");
		final SecurityActivity check = Robolectric.buildActivity(SecurityActivity.class, intent).setup().get();
		AppTestSupport.waitForText((TextView) check.findViewById(R.id.security_sku), "SH-001");
		assertEquals("2", ((TextView) check.findViewById(R.id.code_12)).getText().toString());
		check.findViewById(R.id.security_look_btn).performClick();
		Intent detail = shadowOf(check).getNextStartedActivity();
		assertEquals("4", detail.getStringExtra("productId"));
		assertTrue(detail.getComponent().getClassName().endsWith("Product_detailsActivity"));
		// a code the server does not hold
		Robolectric.buildActivity(SecurityActivity.class, new Intent(intent).putExtra("securityCode", "209900000000")).setup();
		AppTestSupport.waitForToast("查询失败");
	}

	@Test
	public void easyBuyOrdersWithTheSavedProfileInOneTap() throws Exception {
		AppTestSupport.signIn("lisi");
		// Address 0 of user 1 is copied, and the copy is given deliveryId 98 and added to user 2.
		// The easy-buy profile, stored under the key "2", points at it through deliverId 98, with
		// shipping 1 and invoice 0.
		Map<String, Object> address = new LinkedHashMap<String, Object>(server.of("addresses", 1).get(0));
		address.put("deliveryId", 98);
		server.of("addresses", 2).add(address);
		Map<String, Object> profile = new LinkedHashMap<String, Object>();
		profile.put("deliverId", 98);
		profile.put("shippingId", 1);
		profile.put("invoiceId", 0);
		profile.put("useFlg", true);
		server.map("easyBuy").put("2", profile);
		List<Map<String, Object>> orders = server.of("orders", 2);
		int before = orders.size();
		Product_detailsActivity detail = open("3");
		detail.findViewById(R.id.easyBuyBtn).performClick();
		// In this dialog the negative button places the order. Idling the main looper then lets
		// the reply start the order screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent done = shadowOf(detail).getNextStartedActivity();
		assertEquals(EasyBuyOrderActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(before + 1, orders.size());
		// The new order is appended at index `before`, and its orderId is compared as a string
		// with the extra.
		assertEquals(String.valueOf(orders.get(before).get("orderId")), done.getStringExtra("orderId"));
	}
}
