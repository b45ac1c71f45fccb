/*
 * Exercises the order screens under Robolectric against the Store that AppTestSupport.backend()
 * returns. Most tests call userWithOrder to copy a template order into a fresh user with chosen
 * ids and statuses and sign that user in, then open the order through detail, which returns only
 * once the order number is on screen. The tests keep the very maps they put into the Store, so
 * they can change an order mid-test, for example shipping it while the screen is open, and read
 * the app's changes straight from those maps. The two pay-link tests share payByWeChatLink, which
 * follows a link inside WebViewResActivity and checks the message logged under the "wechat" tag.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jallero.backend.Store;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.EvaluateActivity;
import com.jallero.shop.activitys.MyOrderActivity;
import com.jallero.shop.activitys.OrderDeliveryTtrackingActivity;
import com.jallero.shop.activitys.OrderDetailsActivity;
import com.jallero.shop.activitys.WebViewResActivity;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Tests seed data into this Store and later assert on the same maps they put there, relying on
	 * the app's requests changing those maps in place.
	 */
	private final Store server = AppTestSupport.backend().store();

	/** A new user holding a copy of the seeded finished order 1000 under another id and state. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> userWithOrder(String name, int orderId, int orderStatus, int payStatus, int deliveryStatus) {
		Map<String, Object> user = server.addUser(name, "123456");
		// A shallow copy: the top-level keys are new, but nested maps and lists are still shared
		// with the template, which is why the status map is replaced below rather than edited.
		Map<String, Object> order = new LinkedHashMap<String, Object>(server.of("orders", 1).get(0));
		order.put("orderId", orderId);
		// A fresh status map, so later changes to this order's state never reach the template that
		// other tests also copy.
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("orderStatus", orderStatus);
		status.put("payStatus", payStatus);
		status.put("deliveryStatus", deliveryStatus);
		order.put("status", status);
		// Appended to the new user's own order list, keyed by the userId the Store assigned in
		// addUser.
		server.of("orders", user.get("userId")).add(order);
		// Signing in last makes every screen opened afterwards act as this user.
		AppTestSupport.signIn(name);
		// The returned map is the stored one, so later puts on it are what the backend sees.
		return order;
	}

	/**
	 * Opens the details screen for an order id given as a string, runs the pending request service
	 * and returns once the order number field holds text, so callers can read fields filled from
	 * the server response.
	 */
	private OrderDetailsActivity detail(String orderId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("orderId", orderId);
		final OrderDetailsActivity detail = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		AppTestSupport.runRequestService(detail);
		AppTestSupport.waitFor("the order", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An empty number field means the details response has not been bound to the
				// screen yet.
				return orderIdShown(detail).length() > 0;
			}
		});
		return detail;
	}

	private static String orderIdShown(android.app.Activity detail) {
		return ((TextView) detail.findViewById(R.id.detail_orderNumber)).getText().toString();
	}

	@Test
	public void theDeliveryTrackingScreenShowsTheCartCountAndItsMenuOpensMyOrders() throws Exception {
		AppTestSupport.signIn("test");
		// The cart quantity is written under "qty" before the screen is built, since the
		// assertions below read it right after setup.
		new StoreHelper(RuntimeEnvironment.getApplication()).setInteger("qty", 3);
		OrderDeliveryTtrackingActivity tracking = Robolectric.buildActivity(OrderDeliveryTtrackingActivity.class).setup().get();
		TextView count = (TextView) tracking.findViewById(R.id.ShoppingCount);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("3", count.getText().toString());
		// Menu.FIRST + 3 is the options item that must start MyOrderActivity, as the next
		// assertion checks.
		shadowOf(tracking).clickMenuItem(Menu.FIRST + 3);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myOrdersListTheUsersOrdersAndOpenOne() throws Exception {
		AppTestSupport.signIn("test");
		final MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.MyOrderListView);
		// The expected row count is read from the Store's orders for user id 1.
		AppTestSupport.waitForRowsAtLeast(list, server.of("orders", 1).size());
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
		assertTrue(row.values().contains("张三"));
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), open.getComponent().getClassName());
		// The id is read back with getStringExtra, which returns null for an extra of another
		// type, so this also checks that the list passes it as a string.
		OrderDetailsActivity detail = detail(open.getStringExtra("orderId"));
		// The trajectory list is filled from the details response; zero rows would mean no
		// tracking steps were bound.
		assertTrue(((ListView) detail.findViewById(R.id.orderTrajectory)).getAdapter().getCount() > 0);
	}

	@Test
	public void aProcessingOrderIsCancelledAndAShippedOneIsNot() throws Exception {
		// Order, pay and delivery status all 1: the state in which the cancel button is shown, as
		// the next assertion checks.
		Map<String, Object> order = userWithOrder("canceller", 5001, 1, 1, 1);
		OrderDetailsActivity detail = detail("5001");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.cancelOrderBtn).getVisibility());
		// the shop ships it while the user looks at it
		@SuppressWarnings("unchecked")
		Map<String, Object> status = (Map<String, Object>) order.get("status");
		// Shipping happens only in the Store's map after the screen has loaded, so the screen
		// still offers cancelling while the server side refuses it.
		status.put("deliveryStatus", 2);
		detail.findViewById(R.id.cancelOrderBtn).performClick();
		// The cancel request is sent from the dialog's negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppTestSupport.waitForToast("取消订单失败！");
		// Compared with Integer 1, the value the test put in; the refusal must leave it untouched.
		assertEquals(1, status.get("orderStatus"));
		// Back to delivery status 1, the same confirmation now has to succeed.
		status.put("deliveryStatus", 1);
		detail.findViewById(R.id.cancelOrderBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppTestSupport.waitForToast("取消订单成功！");
		// Read through Number because the cancel, not the test, now writes this value; 2 is the
		// cancelled state.
		assertEquals(2, ((Number) status.get("orderStatus")).intValue());
	}

	@Test
	public void payingAnUnpaidOrderOnlineAnswersUnpaidAndItsPaymentCanBeChanged() throws Exception {
		// The null result is set before the screen exists; with it, paying online must end in the
		// failure toast and leave payStatus at 1.
		PayTask.setResultForTest(null);
		Map<String, Object> order = userWithOrder("payer", 5002, 1, 1, 1);
		OrderDetailsActivity detail = detail("5002");
		detail.findViewById(R.id.ordersOnlinePaymentBtn).performClick();
		AppTestSupport.waitForToast("支付失败");
		assertEquals(1, ((Map<?, ?>) order.get("status")).get("payStatus"));
		// the user switches to the other online payment: net banking
		detail.findViewById(R.id.changeOnlinePayMentodBtn).performClick();
		// The payment choices sit in the latest dialog's list, each item a Map.Entry keyed by
		// payment id.
		ListView ways = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mylistview);
		int bank = -1;
		for (int i = 0; i < ways.getAdapter().getCount(); i++) {
			// Keeps the last index whose key equals Integer 141; a key of another numeric type
			// would not match, leaving bank at -1.
			bank = ((Map.Entry<?, ?>) ways.getAdapter().getItem(i)).getKey().equals(141) ? i : bank;
		}
		shadowOf(ways).performItemClick(bank);
		// Read from the stored order's payment map, so the new payment id must have reached the
		// Store.
		assertEquals(141, ((Number) ((Map<?, ?>) order.get("payment")).get("paymentId")).intValue());
	}

	@Test
	public void aWebPagesWeChatPayLinkHandsWeChatARequestForTheOrderThatStaysUnpaid() throws Exception {
		// The link names bill 5004 and payName weixin; following it only asks for payment, so
		// payStatus stays 1.
		Map<String, Object> order = payByWeChatLink("wxpayer", 5004, "jallero://billNo=5004&payName=weixin");
		assertEquals(1, ((Map<?, ?>) order.get("status")).get("payStatus"));
	}

	@Test
	public void theGoodsOfAFinishedOrderAreEvaluatedOnce() throws Exception {
		// Status 3 for order, pay and delivery makes a finished order whose goods rows offer the
		// comment button.
		userWithOrder("reviewer", 5003, 3, 3, 3);
		OrderDetailsActivity detail = detail("5003");
		ListView goods = (ListView) detail.findViewById(R.id.orderDetailsListView);
		// getView with a null convertView builds a fresh first row whose button can be clicked
		// without the list being laid out.
		View row = goods.getAdapter().getView(0, null, goods);
		// The Store's reviews list is held by reference, so its size after the loop shows how many
		// reviews were kept.
		List<Map<String, Object>> reviews = server.list("reviews");
		int before = reviews.size();
		// The same evaluation twice: the first must show the success toast and the second the
		// already-evaluated toast, so exactly one review is added.
		for (int attempt = 0; attempt < 2; attempt++) {
			row.findViewById(R.id.productsCommentBtn).performClick();
			// Each attempt starts the evaluate screen from the intent the comment button just
			// sent.
			EvaluateActivity evaluate = AppTestSupport.launch(shadowOf(detail).getNextStartedActivity());
			((RatingBar) evaluate.findViewById(R.id.evaluate_topview_ratingbar)).setProgress(5);
			((EditText) evaluate.findViewById(R.id.evaluate_bottomview_et)).setText("轻便舒适，跑步很合脚。");
			evaluate.findViewById(R.id.evaluate_bottomview_commit).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Idling the main looper runs the work the dialog posted before the request service is
			// run.
			shadowOf(Looper.getMainLooper()).idle();
			AppTestSupport.runRequestService(evaluate);
			AppTestSupport.waitForToast(attempt == 0 ? "评论成功" : "您已评价过该商品");
		}
		// One review added, at index before, with score 5 from the rating bar's progress.
		assertEquals(before + 1, reviews.size());
		assertEquals(5, ((Number) reviews.get(before).get("score")).intValue());
	}

	@Test
	public void refreshingMyOrdersAfterTheSecondPageShowsTheNewestOrdersAgain() throws Exception {
		Map<String, Object> first = userWithOrder("manyorders", 6000, 1, 1, 1);
		List<Map<String, Object>> orders = server.of("orders", server.user("manyorders").get("userId"));
		// Eleven copies with ids 6001 to 6011 join 6000, twelve orders in all; the copies share
		// 6000's status map.
		for (int i = 1; i <= 11; i++) {
			Map<String, Object> order = new LinkedHashMap<String, Object>(first);
			order.put("orderId", 6000 + i);
			orders.add(order);
		}
		MyOrderActivity mine = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.MyOrderListView);
		// The first page holds ten rows; scrolling to the end loads the last two, making 12.
		AppTestSupport.waitForListRows(list, 10);
		AppTestSupport.scrollToEnd(list);
		AppTestSupport.waitForListRows(list, 12);
		// The action string must match the receiver that MyOrderActivity registers; the refresh
		// reloads from the first page.
		mine.sendBroadcast(new Intent("com.jallero.shop.activitys.MyOrderActivity.RefreshOrderBroadcast"));
		AppTestSupport.waitForListRows(list, 10);
		// After the refresh the list is ten rows again with 6011, the last order added, in the
		// first row.
		assertEquals("6011", ((Map<?, ?>) list.getAdapter().getItem(0)).get("ItemText1"));
	}

	@Test
	public void aWeChatPayLinkWithAnEmptyMergedBillStillAsksWeChatToPay() throws Exception {
		// An empty mergeArr parameter must still lead to the same pay request and log line as a
		// link without it.
		payByWeChatLink("wxmerger", 5005, "jallero://billNo=5005&payName=weixin&mergeArr=");
	}

	/** A web page of the user's new order follows the pay link, and WeChat is asked with the order's prepay id. */
	private Map<String, Object> payByWeChatLink(String userName, int orderId, String link) throws Exception {
		Map<String, Object> order = userWithOrder(userName, orderId, 1, 1, 1);
		// The page address comes in the "URL" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewResActivity.class).putExtra("URL", "http://m.brand.example/wap/order.html");
		WebViewResActivity page = Robolectric.buildActivity(WebViewResActivity.class, intent).setup().get();
		// One second of main-looper time lets the page's setup work run before the link is
		// followed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		WebView web = (WebView) page.findViewById(R.id.webViewCoat_webview);
		// The link is handed to the screen's own WebViewClient, as if the page had navigated to
		// it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		AppTestSupport.waitFor("the WeChat pay request", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowLog.getLogsForTag("wechat").isEmpty();
			}
		});
		// The first message under the wechat tag must name the stored order's prepayId; a missing
		// prepayId makes the expected text end in "null".
		assertEquals("pay request not sent: " + order.get("prepayId"), ShadowLog.getLogsForTag("wechat").get(0).msg);
		return order;
	}

	@Test
	public void theGroupBuyEntryOfTheEvaluateMenuShowsTheGroupBuyDialog() throws Exception {
		userWithOrder("groupbuyer", 5006, 3, 3, 3);
		OrderDetailsActivity detail = detail("5006");
		ListView goods = (ListView) detail.findViewById(R.id.orderDetailsListView);
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.productsCommentBtn).performClick();
		EvaluateActivity evaluate = AppTestSupport.launch(shadowOf(detail).getNextStartedActivity());
		// evaluate_more opens a popup; idling the looper lets it show before the latest popup is
		// read.
		evaluate.findViewById(R.id.evaluate_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.pop_title_groupbuy).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// The shown dialog must carry the group-buy title.
		assertEquals("团购优惠大全", shadowOf(dialog).getTitle().toString());
	}
}
