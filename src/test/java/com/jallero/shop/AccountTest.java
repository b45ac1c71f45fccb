/*
 * Drives the account screens under Robolectric against the in-process backend from AppTestSupport.
 * Each test signs in or opens a screen, fills fields with type, clicks, and waits through the
 * AppTestSupport helpers for the background requests. It then checks both sides: server, the
 * backend's Store, whose users, texted codes, addresses and favourites the tests read and even
 * edit in place; and store, the app's local StoreHelper, where screens keep the signed-in user,
 * the chosen address and the tab. Screens that go through the request service answer only after
 * runRequestService has run for them.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallero.backend.Store;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.ChooseAddressActivity;
import com.jallero.shop.activitys.FindPasswordActivity;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.activitys.MobilePhoneBandingActivity;
import com.jallero.shop.activitys.ModifyAddressActivity;
import com.jallero.shop.activitys.MyAccountActivity;
import com.jallero.shop.activitys.MyAddressAdminActivity;
import com.jallero.shop.activitys.MyCollectionActivity;
import com.jallero.shop.activitys.Product_detailsActivity;
import com.jallero.shop.activitys.RegistrationActivity;
import com.jallero.shop.activitys.ShippingAddressActivity;
import com.jallero.shop.activitys.ShopManagerActivity;
import com.jallero.shop.fragment.StoreFragment;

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
public class AccountTest {

	/**
	 * Reads what the app saved locally, such as userId, userName, deliveryId, address, City and
	 * tab.
	 */
	private final StoreHelper store = new StoreHelper(RuntimeEnvironment.getApplication());
	/**
	 * Live backend data: lists taken from it are the ones the backend changes, so sizes can be
	 * compared before and after.
	 */
	private final Store server = AppTestSupport.backend().store();

	/**
	 * Sets the text directly, without key events, on the field with that id in the given activity.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void theMyTabShowsTheSignedInUsersNamePointsAndShop() throws Exception {
		AppTestSupport.signIn("test");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_btn_my).performClick();
		// Lets the tab switch posted to the main looper run before the name is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("test", ((TextView) home.findViewById(R.id.myning_name_txt)).getText().toString());
		// Points arrive only after the request service has run; the expected text is the backend's
		// integral value followed by 分.
		AppTestSupport.runRequestService(home);
		AppTestSupport.waitForText((TextView) home.findViewById(R.id.myning_point_txt), server.user("test").get("integral") + "分");
		final View applyFor = home.findViewById(R.id.apple_for);
		// The apply button turning GONE marks the end of the shop check; only then is the shop
		// entry expected to open ShopManagerActivity.
		AppTestSupport.waitFor("the micro-shop check", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return applyFor.getVisibility() == View.GONE;
			}
		});
		home.findViewById(R.id.myning_weidian).performClick();
		assertEquals(ShopManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private RegistrationActivity registration() throws Exception {
		// The login screen opens with unLogin 7; its register button starts RegistrationActivity,
		// which launch builds from that intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("unLogin", 7);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login.findViewById(R.id.login_register).performClick();
		return AppTestSupport.launch(shadowOf(login).getNextStartedActivity());
	}

	private String textedCode(RegistrationActivity reg, final String phone) throws Exception {
		type(reg, R.id.regis_edit_phone, phone);
		reg.findViewById(R.id.getCode).performClick();
		// Polls for up to ten seconds until the backend holds a code for this phone and returns
		// it, so the test types exactly what was sent.
		AppTestSupport.waitFor("the SMS code", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.map("codes").containsKey(phone);
			}
		});
		return (String) server.map("codes").get(phone);
	}

	/**
	 * Password and its repeat always match, so only the name and code vary between cases.
	 */
	private void fill(RegistrationActivity reg, String name, String code) {
		type(reg, R.id.regis_edit_name, name);
		type(reg, R.id.regis_edit_passwd, "abc123");
		type(reg, R.id.regis_edit_passwd_again, "abc123");
		type(reg, R.id.regis_edit_security, code);
		type(reg, R.id.regis_edit_email, "new@shop.example");
	}

	@Test
	public void aNewUserRegistersWithTheTextedCode() throws Exception {
		RegistrationActivity reg = registration();
		fill(reg, "newuser", textedCode(reg, "13900000009"));
		reg.findViewById(R.id.regis_btn).performClick();
		// Registering must close the screen, create the user with the typed phone and password,
		// sign the app in as that user and finish the login screen that led here.
		AppTestSupport.waitForFinish(reg);
		Map<String, Object> user = server.user("newuser");
		assertEquals("13900000009", user.get("mobile"));
		assertEquals("abc123", user.get("password"));
		assertEquals(user.get("userId"), store.getInteger("userId"));
		assertEquals("newuser", store.getString("userName"));
		assertTrue(LoginActivity.instance.isFinishing());
	}

	@Test
	public void registeringFromAWebPageWithNoOpenScreensGoesBackToTheBrandTab() throws Exception {
		// Clearing both instances leaves no login or store screen to go back to; the intent
		// carries where=Home and a TargetUrl instead.
		LoginActivity.instance = null;
		StoreFragment.instance = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
				.putExtra("where", "Home").putExtra("TargetUrl", "http://m.store.example/wap/store/theme/xth2/html/member_index.html");
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
		fill(reg, "webuser", textedCode(reg, "13900000007"));
		reg.findViewById(R.id.regis_btn).performClick();
		AppTestSupport.waitForFinish(reg);
		// Afterwards the stored tab must be 2 and the new user signed in.
		assertEquals(2, store.getInteger("tab"));
		assertEquals("webuser", store.getString("userName"));
	}

	@Test
	public void registrationRefusesABadNameAWrongCodeAndATakenName() throws Exception {
		RegistrationActivity reg = registration();
		String code = textedCode(reg, "13900000008");
		fill(reg, "12345", code);
		// The all-digit name is refused without a server round trip, since the toast is read right
		// after the click.
		reg.findViewById(R.id.regis_btn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("用户名"));
		// Picks a code that surely differs from the texted one: 111111 if the real code is 000000,
		// otherwise 000000.
		fill(reg, "other", code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.regis_btn).performClick();
		AppTestSupport.waitForToast("验证码错误");
		// test already exists in the backend, so even the right code fails on the name.
		fill(reg, "test", code);
		reg.findViewById(R.id.regis_btn).performClick();
		AppTestSupport.waitForToast("用户名已存在");
		// No refused attempt may create a user or close the screen.
		assertNull(server.user("other"));
		assertTrue(!reg.isFinishing());
	}

	@Test
	public void findingAPasswordTextsANewOneToTheUsersPhone() throws Exception {
		AppTestSupport.backend();
		// lisi's password before the request, to show it gets replaced.
		String before = (String) server.user("lisi").get("password");
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.username_edit, "lisi");
		find.findViewById(R.id.getPasswordBtn).performClick();
		AppTestSupport.waitForToast("短信正飞往您的手机");
		Object password = server.user("lisi").get("password");
		assertNotEquals(before, password);
		// The new password is the code the backend texted to 13800000002, the number this test
		// expects for lisi.
		assertEquals(password, server.map("codes").get("13800000002"));
		// An unknown name must be answered with a different toast.
		type(find, R.id.username_edit, "nobody");
		find.findViewById(R.id.getPasswordBtn).performClick();
		AppTestSupport.waitForToast("用户不存在");
	}

	@Test
	public void bindingAPhoneAsksForACode() throws Exception {
		MobilePhoneBandingActivity bind = Robolectric.buildActivity(MobilePhoneBandingActivity.class).setup().get();
		bind.findViewById(R.id.getVerificationNumBtn).performClick();
		// The toast is read right after the click, so it appears without waiting on the backend.
		assertEquals("获取验证码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myAccountShowsBalanceAndPointsAndLeadsToAddressesAndCollections() throws Exception {
		AppTestSupport.signIn("test");
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// Balance and points come from the backend; 50.00元 is the balance expected for the user
		// test.
		AppTestSupport.waitForText((TextView) account.findViewById(R.id.myAccount_balance), "50.00元");
		AppTestSupport.waitForText((TextView) account.findViewById(R.id.myAccoutScore), server.user("test").get("integral") + "分");
		account.findViewById(R.id.addressAdminBtn).performClick();
		assertEquals(MyAddressAdminActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		account.findViewById(R.id.myStoreUpBtn).performClick();
		assertEquals(MyCollectionActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCollectionListsTheUsersFavouritesAndOpensOne() throws Exception {
		AppTestSupport.signIn("test");
		MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		final ListView list = (ListView) collection.findViewById(R.id.myCollectionListView);
		// Waits for rows to load before counting them.
		AppTestSupport.waitForRowsAtLeast(list, 1);
		List<Map<String, Object>> favorites = server.of("favorites", 1);
		// The row count must match the backend list that of("favorites", 1) returns.
		assertEquals(favorites.size(), list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(collection).getNextStartedActivity();
		assertEquals(Product_detailsActivity.class.getName(), detail.getComponent().getClassName());
		// Row 0 must open product details with that favourite's productId as a string extra.
		assertEquals(String.valueOf(favorites.get(0).get("productId")), detail.getStringExtra("productId"));
	}

	private void pick(int row) {
		// Clicks a row in the newest alert dialog's list, then runs the main looper so the choice
		// takes effect before the next step.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.findViewById(R.id.mylistview);
		shadowOf(list).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewAddressIsSavedAndAnIncompleteOneRefused() throws Exception {
		AppTestSupport.signIn("lisi");
		// book is the backend's own list, so a saved address shows up as growth in its size.
		final List<Map<String, Object>> book = server.of("addresses", 2);
		int before = book.size();
		ShippingAddressActivity add = Robolectric.buildActivity(ShippingAddressActivity.class).setup().get();
		add.findViewById(R.id.submitConsigneeInfoBtn).performClick();
		// Checks run in form order: an empty form stops at the name, a filled one without a
		// province stops at the province.
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.consigneeNameEdit, "李四");
		type(add, R.id.addressEdit, "中山路1号");
		type(add, R.id.mobileEdit, "13800000002");
		add.findViewById(R.id.submitConsigneeInfoBtn).performClick();
		assertEquals("请选择省", ShadowToast.getTextOfLatestToast());
		// Regions load in the background, so the province spinner is clicked on every poll until a
		// choice dialog appears.
		AppTestSupport.waitFor("the regions", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				add.findViewById(R.id.province_Spinner).performClick();
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// Row 1 of provinces and row 0 of its cities must be 浙江省 and 杭州市 in the backend's region
		// data.
		pick(1);
		add.findViewById(R.id.city_Spinner).performClick();
		pick(0);
		type(add, R.id.addressEdit, "中山路1号");
		add.findViewById(R.id.submitConsigneeInfoBtn).performClick();
		AppTestSupport.waitForFinish(add);
		assertEquals(before + 1, book.size());
		Map<String, Object> saved = book.get(book.size() - 1);
		assertEquals("浙江省", saved.get("provinceName"));
		assertEquals("杭州市", saved.get("cityName"));
		assertEquals("中山路1号", saved.get("street"));
		// The saved address must also become the local deliveryId.
		assertEquals(saved.get("deliveryId"), store.getInteger("deliveryId"));
	}

	@Test
	public void anAddressFromTheBookIsChangedThenDeleted() throws Exception {
		AppTestSupport.signIn("test");
		final List<Map<String, Object>> book = server.of("addresses", 1);
		// A copy, so the first address stays as it was; with deliveryId 99 and isDefault false it
		// is a second, non-default entry to edit and delete.
		Map<String, Object> own = new LinkedHashMap<String, Object>(book.get(0));
		own.put("deliveryId", 99);
		own.put("isDefault", false);
		book.add(own);
		int before = book.size();
		MyAddressAdminActivity admin = Robolectric.buildActivity(MyAddressAdminActivity.class).setup().get();
		final ListView list = (ListView) admin.findViewById(R.id.addressAdminListView);
		AppTestSupport.waitForRowsAtLeast(list, 1);
		assertEquals(before, list.getAdapter().getCount());
		// newest first
		Map<String, Object> last = book.get(before - 1);
		// Row 0 holds the newest entry, so clicking it must pass that entry's deliveryId as the
		// deliverId extra and store its street locally.
		shadowOf(list).performItemClick(0);
		Intent edit = shadowOf(admin).getNextStartedActivity();
		assertEquals(String.valueOf(last.get("deliveryId")), edit.getStringExtra("deliverId"));
		assertEquals(last.get("street"), store.getString("address"));

		ModifyAddressActivity modify = AppTestSupport.launch(edit);
		type(modify, R.id.modify_street, "新港路2号");
		modify.findViewById(R.id.modify_save1).performClick();
		// The save is confirmed with the dialog's negative button, then the looper and the request
		// service run so the change reaches the backend.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppTestSupport.runRequestService(modify);
		AppTestSupport.waitForFinish(modify);
		// The backend edits the entry in place, so the map held in last shows the new street.
		assertEquals("新港路2号", last.get("street"));
		assertEquals("新港路2号", store.getString("address"));

		// The same intent reopens the screen for the delete, which is confirmed the same way.
		modify = AppTestSupport.launch(edit);
		modify.findViewById(R.id.modify_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppTestSupport.runRequestService(modify);
		AppTestSupport.waitForFinish(modify);
		assertEquals(before - 1, book.size());
		assertTrue(!book.contains(last));
	}

	@Test
	public void checkoutTakesTheAddressChosenFromTheBook() throws Exception {
		AppTestSupport.signIn("test");
		List<Map<String, Object>> book = server.of("addresses", 1);
		// The chooser opens with deliveryId 1 and needs the request service run before its list
		// fills.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseAddressActivity.class).putExtra("deliveryId", 1);
		ChooseAddressActivity choose = Robolectric.buildActivity(ChooseAddressActivity.class, intent).setup().get();
		AppTestSupport.runRequestService(choose);
		final ListView list = (ListView) choose.findViewById(R.id.addressAdminListView);
		AppTestSupport.waitForRowsAtLeast(list, 2);
		// With newest first, row 1 is the second-to-last entry of book.
		Map<String, Object> second = book.get(book.size() - 2);
		shadowOf(list).performItemClick(1);
		// Choosing a row closes the chooser at once and stores that entry's deliveryId, its street
		// as address and its cityName as City.
		assertTrue(choose.isFinishing());
		assertEquals(((Number) second.get("deliveryId")).intValue(), store.getInteger("deliveryId"));
		assertEquals(second.get("street"), store.getString("address"));
		assertEquals(second.get("cityName"), store.getString("City"));
	}
}
