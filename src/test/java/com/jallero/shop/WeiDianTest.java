/*
 * Robolectric tests for the shop owner's WeiDian screens: renaming and decorating the shop, mode
 * boards and backgrounds, shelves, categories, sharing, statistics and adding goods. Most tests
 * sign in as "test" through AppTestSupport and open the shop manager, then move between screens by
 * clicking views and launching the intent each click started. Assertions read both the UI and
 * `server`, the backend store whose maps and lists the app's requests read and change. Replies
 * arrive asynchronously, so the tests poll with waitFor-style helpers for up to 10000 ms. Tests
 * that add goods or categories to the store remove them again in finally blocks, even when an
 * assertion fails.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jallero.backend.Store;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.AddGoodsActivity;
import com.jallero.shop.activitys.ChoiceBgAnduploadActivity;
import com.jallero.shop.activitys.ClipPictureActivity;
import com.jallero.shop.activitys.ShopManagerActivity;
import com.jallero.shop.activitys.SortShowActivity;
import com.jallero.shop.activitys.WeiDianChoiceBackgroundPictureActivity;
import com.jallero.shop.activitys.WeiDianCoverSetActivity;
import com.jallero.shop.activitys.StoreFitmentActivity;
import com.jallero.shop.activitys.WeiDianModeBoardActivity;
import com.jallero.shop.activitys.WeiDianStatisticsActivity;
import com.jallero.shop.activitys.WeiDianNameActivity;
import com.jallero.shop.activitys.WeidianGoodsActivity;
import com.jallero.shop.entity.MyGoodsEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WeiDianTest {

	/**
	 * Local app storage, used to read and set values the app saves, such as storeId.
	 */
	private final StoreHelper store = new StoreHelper(RuntimeEnvironment.getApplication());
	/**
	 * The backend's store. Tests seed it before a screen loads and check it after the app's
	 * requests have changed it.
	 */
	private final Store server = AppTestSupport.backend().store();

	/** The shop manager, once it knows the user's shop. */
	private ShopManagerActivity manager() throws Exception {
		AppTestSupport.signIn("test");
		ShopManagerActivity manager = Robolectric.buildActivity(ShopManagerActivity.class).setup().get();
		// Polls until the manager's reply has saved storeId 1 locally. Later screens read this
		// value to build shop links, which the tests expect to contain shopId=1.
		AppTestSupport.waitFor("the shop", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return store.getInteger("storeId") == 1;
			}
		});
		return manager;
	}

	@Test
	public void theOwnerRenamesTheShopFromItsFitmentAndAnEmptyNameIsRefused() throws Exception {
		ShopManagerActivity manager = manager();
		manager.findViewById(R.id.shop_manager_fitment).performClick();
		final StoreFitmentActivity fitment = AppTestSupport.launch(shadowOf(manager).getNextStartedActivity());
		// The name before any edit, kept to prove that a refused blank name leaves the server's
		// value unchanged.
		final String name = (String) server.map("weidian").get("shopName");
		// the shop's link, handed over by the manager, is copied and previewed
		fitment.findViewById(R.id.weidianCopyLink).performClick();
		// The copy button put the link on the system clipboard. It is read back from there.
		String link = ((ClipboardManager) fitment.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		assertTrue(link.contains("shopId=1"));
		fitment.findViewById(R.id.weidianPreView).performClick();
		// Preview hands over the same link under the extra previewLink.
		assertEquals(link, shadowOf(fitment).getNextStartedActivity().getStringExtra("previewLink"));
		fitment.findViewById(R.id.weidianName).performClick();
		Intent naming = shadowOf(fitment).getNextStartedActivity();
		assertEquals(WeiDianNameActivity.class.getName(), naming.getComponent().getClassName());
		WeiDianNameActivity rename = AppTestSupport.launch(naming);
		((EditText) rename.findViewById(R.id.weidianName)).setText(" ");
		// A name that is only a space is refused with a toast, and the server's shopName is
		// unchanged afterwards.
		rename.findViewById(R.id.weidianComplete).performClick();
		assertEquals("微店名称不允许为空", ShadowToast.getTextOfLatestToast());
		assertEquals(name, server.map("weidian").get("shopName"));
		((EditText) rename.findViewById(R.id.weidianName)).setText("小张的跑步小店");
		rename.findViewById(R.id.weidianComplete).performClick();
		// The rename is sent to the server asynchronously, so the test waits for the success toast
		// before checking shopName.
		AppTestSupport.waitForToast("店铺名称修改成功");
		assertEquals("小张的跑步小店", server.map("weidian").get("shopName"));
		// the greeting for customers, once the fitment screen has the shop's
		final Intent[] wishes = new Intent[1];
		// The greeting button passes wishesColor only once the fitment screen has loaded the
		// shop's data. The click is therefore repeated inside the poll until the started intent
		// carries that extra, and intents from earlier tries are dropped.
		AppTestSupport.waitFor("the shop's greeting", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				fitment.findViewById(R.id.client_wishes).performClick();
				wishes[0] = shadowOf(fitment).getNextStartedActivity();
				return wishes[0] != null && wishes[0].getStringExtra("wishesColor") != null;
			}
		});
		com.jallero.shop.activitys.ClientWishesActivity greet = AppTestSupport.launch(wishes[0]);
		((EditText) greet.findViewById(R.id.wishes_edittext)).setText("新品上架，欢迎选购");
		greet.findViewById(R.id.submit_wishes_btn).performClick();
		// The greeting is saved on the server as the shop's remark once the success toast appears.
		AppTestSupport.waitForToast("提交成功");
		assertEquals("新品上架，欢迎选购", server.map("weidian").get("remark"));
		// the shop's colour stays as the screen showed it checked
		assertEquals("#ff0000", server.map("weidian").get("color"));
	}

	@Test
	public void theFitmentScreenStaysOpenWithTheShopsLinkWhenThePhoneIsTurned() throws Exception {
		ShopManagerActivity manager = manager();
		manager.findViewById(R.id.shop_manager_fitment).performClick();
		ActivityController<StoreFitmentActivity> fitment = Robolectric.buildActivity(StoreFitmentActivity.class, shadowOf(manager).getNextStartedActivity()).setup();
		// recreate() runs a configuration change. The rebuilt screen must stay open and must still
		// be able to produce the link with shopId=1.
		fitment.recreate();
		assertFalse(fitment.get().isFinishing());
		fitment.get().findViewById(R.id.weidianCopyLink).performClick();
		assertTrue(((ClipboardManager) fitment.get().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString().contains("shopId=1"));
	}

	@Test
	public void theOwnerChoosesAnotherModeBoard() throws Exception {
		AppTestSupport.signIn("test");
		WeiDianModeBoardActivity board = Robolectric.buildActivity(WeiDianModeBoardActivity.class).setup().get();
		final AbsListView moulds = (AbsListView) board.findViewById(R.id.weidianmode_gridView);
		// Waits until the grid lists three moulds before choosing one.
		AppTestSupport.waitForRows(moulds, 3);
		// Keeps the dialog shown while the list loaded, so the wait below can tell the selection's
		// own dialog apart from it.
		final Dialog listing = ShadowDialog.getLatestDialog();
		// Position 2 is the third mould. After the click the server is expected to hold mouldId 3.
		shadowOf(moulds).performItemClick(2);
		// the reply is handled (its progress dialog closed) before the next test begins
		AppTestSupport.waitFor("the new mode board", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The stored mouldId is read as any Number and compared through intValue.
				return Integer.valueOf(3).equals(((Number) server.map("weidian").get("mouldId")).intValue())
						&& ShadowDialog.getLatestDialog() != listing && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** The shop's category list, opened from the shop manager once it lists that many. */
	private WeidianGoodsActivity categories(final int count) throws Exception {
		ShopManagerActivity manager = manager();
		manager.findViewById(R.id.shop_manager_sort).performClick();
		WeidianGoodsActivity shelves = AppTestSupport.launch(shadowOf(manager).getNextStartedActivity());
		final ListView list = (ListView) shelves.findViewById(R.id.sort_listview);
		// Waits until the category list shows exactly the given number of rows.
		AppTestSupport.waitFor("the categories", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// rows() gives -1 while no adapter is bound, so a count of 0 is met only after the
				// list has actually been filled.
				return rows(list) == count;
			}
		});
		return shelves;
	}

	/** Types the name into the category dialog now open and confirms it. */
	private static void nameTheCategory(String name) {
		// The latest alert dialog is the category dialog that the caller's click just opened.
		// Calling this with no such dialog open would act on an older dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_sort_edittext)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm click posted, so the request has started before the caller
		// begins waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rows(ListView list) {
		// Counts data rows only. The adapter's count includes footer views such as a load-more
		// row, so 10 goods plus one footer gives 10.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void goodsTakenOffTheShelfMoveToTheOtherShelf() throws Exception {
		ShopManagerActivity manager = manager();
		// Summing state counts the goods on the shelf. This takes each record's state to be 1 on
		// the shelf and 0 off it, and the off-shelf count below relies on the same rule.
		List<Map<String, Object>> goods = (List<Map<String, Object>>) server.map("weidian").get("goods");
		int on = 0;
		for (Map<String, Object> g : goods) {
			on += ((Number) g.get("state")).intValue();
		}
		final int onShelf = on;
		manager.findViewById(R.id.shop_manager_goods).performClick();
		final WeidianGoodsActivity shelves = AppTestSupport.launch(shadowOf(manager).getNextStartedActivity());
		final ListView selling = (ListView) shelves.findViewById(R.id.goods_listview);
		// a page of ten
		AppTestSupport.waitFor("the goods on the shelf", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first page holds at most ten goods. With 7 on the shelf the list shows 7
				// rows, and with 15 it shows 10.
				return rows(selling) == Math.min(10, onShelf);
			}
		});
		// Builds the first row's view straight from the adapter and clicks its off-shelf button.
		View first = selling.getAdapter().getView(0, null, selling);
		first.findViewById(R.id.itemdownshelf).performClick();
		// the app's reply handling (row gone, update broadcast sent) is awaited too: a broadcast reaching the
		// off-shelf tab while its first page loads would load that page twice
		AppTestSupport.waitFor("one good fewer on the shelf", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int n = 0;
				// Recounts from the server on every poll, because the off-shelf request changes
				// the records' state.
				for (Map<String, Object> g : (List<Map<String, Object>>) server.map("weidian").get("goods")) {
					n += ((Number) g.get("state")).intValue();
				}
				// Both sides must show the change. With 12 goods on the shelf, the server must
				// count 11 and the list must show 9 rows.
				return n == onShelf - 1 && rows(selling) == Math.min(10, onShelf) - 1;
			}
		});
		shelves.findViewById(R.id.weidian_goods_tab_downshelf).performClick();
		// Runs the tab switch's posted work so the off-shelf list begins loading its first page.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView off = (ListView) shelves.findViewById(R.id.itemdownshelf_listview);
		// The goods that were already off the shelf plus the one just taken off. With 20 goods and
		// 12 on the shelf, this is 9.
		final int offShelf = goods.size() - onShelf + 1;
		AppTestSupport.waitFor("the goods off the shelf", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(off) == offShelf;
			}
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aNewShopCategoryIsListedAndRenamed() throws Exception {
		// The server's live list, so the polls below see the new category as soon as the request
		// adds it.
		final List<Map<String, Object>> categories = (List<Map<String, Object>>) server.map("weidian").get("categories");
		final int before = categories.size();
		WeidianGoodsActivity shelves = categories(before);
		final ListView list = (ListView) shelves.findViewById(R.id.sort_listview);
		shelves.findViewById(R.id.new_sort_btn).performClick();
		nameTheCategory("户外");
		AppTestSupport.waitFor("the new category listed", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The new category is appended at index `before`, both on the server and in the
				// list.
				return categories.size() == before + 1 && rows(list) == before + 1;
			}
		});
		assertEquals("户外", categories.get(before).get("categoryName"));
		// renamed in edit mode
		shelves.findViewById(R.id.sort_compile_btn).performClick();
		// Builds the row of the new category, at index `before`, and clicks its edit button.
		View row = list.getAdapter().getView(before, null, list);
		row.findViewById(R.id.edit_img).performClick();
		nameTheCategory("户外装备");
		AppTestSupport.waitFor("the renamed category", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "户外装备".equals(categories.get(before).get("categoryName"));
			}
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aShopCategoryNamedLikeAnotherIsRefusedAndTheProgressCloses() throws Exception {
		List<Map<String, Object>> categories = (List<Map<String, Object>>) server.map("weidian").get("categories");
		categories(categories.size()).findViewById(R.id.new_sort_btn).performClick();
		// Offers the name of the first existing category. The server is expected to refuse it with
		// a toast.
		nameTheCategory((String) categories.get(0).get("categoryName"));
		AppTestSupport.waitForToast("分类名称已存在");
		// After the refusal, the latest dialog (the request's progress dialog) must be closed, not
		// left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPictureFromTheAlbumIsClippedAndUploadedAsABackground() throws Exception {
		AppTestSupport.signIn("test");
		// Sets storeId directly, without going through the shop manager.
		store.setInteger("storeId", 1);
		// The server's list of uploaded images. Its growth by one marks the finished upload.
		final List<Map<String, Object>> images = server.list("weidianImages");
		final int before = images.size();
		final WeiDianCoverSetActivity cover = Robolectric.buildActivity(WeiDianCoverSetActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// once the offered backgrounds are in, "change" hands them to the upload screen
		AppTestSupport.waitFor("the backgrounds", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The click is repeated inside the poll until the started intent carries the
				// backgrounds under arrayList.
				cover.findViewById(R.id.alterbgTV).performClick();
				next[0] = shadowOf(cover).getNextStartedActivity();
				return next[0] != null && next[0].getSerializableExtra("arrayList") != null;
			}
		});
		ChoiceBgAnduploadActivity upload = AppTestSupport.launch(next[0]);
		upload.findViewById(R.id.uploading).performClick();
		// Runs posted work so the upload screen's popup is showing before its album option is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// The album option starts a picker activity for a result, which the test answers itself
		// below.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fromAlbum1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		// Writes a real 80 by 60 PNG to a temporary file so the picked photo can be decoded.
		File photo = File.createTempFile("background", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Answers the picker with RESULT_OK and the file's Uri, as a gallery app would.
		shadowOf(upload).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent clipIntent = shadowOf(upload).getNextStartedActivity();
		// Receiving the photo is expected to open the clip screen.
		assertEquals(ClipPictureActivity.class.getName(), clipIntent.getComponent().getClassName());
		ClipPictureActivity clip = AppTestSupport.launch(clipIntent);
		clip.findViewById(R.id.clip_sure).performClick();
		// Runs the work the confirm click posted before waiting for the server to record the new
		// image.
		shadowOf(Looper.getMainLooper()).idle();
		AppTestSupport.waitFor("the uploaded background", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return images.size() == before + 1;
			}
		});
	}

	@Test
	public void theBackgroundPictureScreenListensOnceForAClippedPhotoAndNoLongerOnceClosed() throws Exception {
		AppTestSupport.signIn("test");
		// One background entry shaped like those the server offers, handed to the screen under
		// arrayList.
		ArrayList<HashMap<String, Object>> modes = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> mode = new HashMap<String, Object>();
		mode.put("mouldCode", 1);
		mode.put("mouldUrl", "http://m.shop.example/images/weidian_bg.png");
		mode.put("default", 1);
		mode.put("flag", true);
		modes.add(mode);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WeiDianChoiceBackgroundPictureActivity.class).putExtra("arrayList", modes);
		ActivityController<WeiDianChoiceBackgroundPictureActivity> screen = Robolectric.buildActivity(WeiDianChoiceBackgroundPictureActivity.class, open).setup();
		// the user goes to the camera and comes back
		screen.pause().stop().restart().start().resume();
		Intent clipped = new Intent("com.jallero.shop.activitys.WeiDianChoiceBackgroundPictureActivity.RefreshView");
		// After the stop and restart, exactly one receiver is registered for the RefreshView
		// action. A screen that registered again on each start would show two here.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(clipped).size());
		screen.pause().stop().destroy();
		// Destroying the screen must remove its receiver.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(clipped).size());
	}

	@Test
	public void theShopsStatisticsAreSharedWithTheDefaultPictureWhenTheShareImageCannotBeHad() throws Exception {
		AppTestSupport.signIn("test");
		store.setInteger("storeId", 1);
		List<Map<String, Object>> shares = server.list("shares");
		int before = shares.size();
		// The extras use the key names as the screen reads them. The share image URL points at a
		// picture the test host does not serve.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WeiDianStatisticsActivity.class)
				.putExtra("otatisticsUrl", "http://wdz.shop.example/wap/weidian/statistics.html").putExtra("shareImage", "http://m.shop.example/pictures/gone.jpg")
				.putExtra("shareTitle", "小张的微店").putExtra("shareContent", "欢迎光临");
		WeiDianStatisticsActivity statistics = Robolectric.buildActivity(WeiDianStatisticsActivity.class, open).setup().get();
		WebView page = (WebView) statistics.findViewById(R.id.webview);
		// Hands the web view client the share URL the page would navigate to. It is expected to
		// open the share popup instead of loading the URL.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://share.shop.example/");
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_qq_zone).performClick();
		// The cancel toast marks the end of the share, which the server is expected to record as
		// one more entry in shares.
		AppTestSupport.waitForToast("取消分享");
		assertEquals(before + 1, shares.size());
		// the share SDK is handed a picture
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("umeng");
		// The last message logged under that tag describes what was handed over for sharing. It
		// must not end with " / null", which would mean no picture was handed over.
		String shared = logs.get(logs.size() - 1).msg;
		assertFalse(shared, shared.endsWith(" / null"));
	}

	@Test
	public void myShopShowsTheShopAndPreviewsIt() throws Exception {
		ShopManagerActivity manager = manager();
		manager.findViewById(R.id.shop_manager_myweidian).performClick();
		final com.jallero.shop.activitys.MyWeiDianActiivty mine = AppTestSupport.launch(shadowOf(manager).getNextStartedActivity());
		final String name = (String) server.map("weidian").get("shopName");
		// Waits until the screen shows the shop's name from the server.
		AppTestSupport.waitForText((android.widget.TextView) mine.findViewById(R.id.myweidian_name), name);
		mine.findViewById(R.id.myweidian_preview).performClick();
		Intent preview = shadowOf(mine).getNextStartedActivity();
		// The preview screen is expected to load the previewLink it was given into its web view.
		android.app.Activity page = AppTestSupport.launch(preview);
		assertEquals(preview.getStringExtra("previewLink"),
				shadowOf((android.webkit.WebView) page.findViewById(R.id.preview)).getLastLoadedUrl());
		assertEquals(true, preview.getStringExtra("previewLink").contains("shopId=1"));
		// the shop's orders and statistics are the shop's own pages
		int[][] pages = { { R.id.myweidian_orders }, { R.id.myweidian_statistics } };
		for (int[] p : pages) {
			mine.findViewById(p[0]).performClick();
			Intent open = shadowOf(mine).getNextStartedActivity();
			String link = open.getStringExtra(p[0] == R.id.myweidian_orders ? "orderUrl" : "otatisticsUrl");
			android.app.Activity shown = AppTestSupport.launch(open);
			// The opened screen must load exactly the link it was handed.
			assertEquals(link, shadowOf((android.webkit.WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aGoodShareThatIsCancelledIsReported() throws Exception {
		ShopManagerActivity manager = manager();
		final List<Map<String, Object>> shares = server.list("shares");
		final int before = shares.size();
		manager.findViewById(R.id.shop_manager_goods).performClick();
		WeidianGoodsActivity shelves = AppTestSupport.launch(shadowOf(manager).getNextStartedActivity());
		final ListView selling = (ListView) shelves.findViewById(R.id.goods_listview);
		AppTestSupport.waitFor("the goods on the shelf", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Any row will do here, so the test only waits for the first one.
				return rows(selling) > 0;
			}
		});
		// The share button of the first good opens the share popup once posted work has run.
		selling.getAdapter().getView(0, null, selling).findViewById(R.id.weidianShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_qq).performClick();
		AppTestSupport.waitFor("the share's outcome", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until a new share record exists and its result is 2.
				return shares.size() > before && Integer.valueOf(2).equals(shares.get(shares.size() - 1).get("result"));
			}
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theOffShelfListPagesItsOwnGoods() throws Exception {
		ShopManagerActivity manager = manager();
		// the owner has taken every good off the shelf, and thirty more are off it too
		List<Map<String, Object>> goods = (List<Map<String, Object>>) server.map("weidian").get("goods");
		// Takes every existing good off the shelf, so the off-shelf list holds all of the shop's
		// goods.
		for (Map<String, Object> g : goods) {
			g.put("state", 0);
		}
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> shelved = new ArrayList<Map<String, Object>>();
		// Thirty more off-shelf records with product ids 980 to 1009, copied from good 6.
		copiesOfAGood(980, 30, 0, "2024-04-01", added, shelved);
		server.list("goods").addAll(added);
		goods.addAll(shelved);
		try {
			// The total number of goods off the shelf, counted after the copies are added.
			final int all = goods.size();
			manager.findViewById(R.id.shop_manager_goods).performClick();
			WeidianGoodsActivity shelves = AppTestSupport.launch(shadowOf(manager).getNextStartedActivity());
			shelves.findViewById(R.id.weidian_goods_tab_downshelf).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			final ListView off = (ListView) shelves.findViewById(R.id.itemdownshelf_listview);
			AppTestSupport.waitForListRows(off, 10);
			// Scrolling to the end loads the second page of ten.
			scrollShelfToEnd(off);
			AppTestSupport.waitForListRows(off, 20);
			// the first goes back on the shelf, and the goods after it move up a place on the server
			off.getAdapter().getView(0, null, off).findViewById(R.id.itemdownshelf).performClick();
			AppTestSupport.waitForListRows(off, 19);
			// The next page must skip the good that moved up from page three into page two, so the
			// list grows to exactly 20 with no repeat.
			scrollShelfToEnd(off);
			AppTestSupport.waitForListRows(off, 20);
			// all twenty shown go back on the shelf too: the goods after them move up to the first page
			for (int left = 19; left >= 0; left--) {
				off.getAdapter().getView(0, null, off).findViewById(R.id.itemdownshelf).performClick();
				AppTestSupport.waitForListRows(off, left);
			}
			// The emptied list reloads its first page of ten.
			AppTestSupport.waitForListRows(off, 10);
			AppTestSupport.waitFor("the rest, each once", 10000, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					scrollShelfToEnd(off);
					Set<Integer> shown = new HashSet<Integer>();
					for (int i = 0; i < rows(off); i++) {
						shown.add(((MyGoodsEntity) off.getAdapter().getItem(i)).getProductId());
					}
					// 21 goods are back on the shelf. The remaining ones must each appear exactly
					// once, so the unique ids must equal the row count. With 38 off the shelf at
					// the start, 17 rows remain.
					return shown.size() == all - 21 && rows(off) == all - 21;
				}
			});
		} finally {
			// Removes the added records even when an assertion above failed. The state changes
			// made to the existing goods are not undone here.
			server.list("goods").removeAll(added);
			goods.removeAll(shelved);
		}
	}

	/**
	 * Copies of the mall's good 6 with product ids from first on, into mall, and their shop records in that state, a minute
	 * apart on that day, into shop.
	 */
	private void copiesOfAGood(int first, int n, int state, String day, List<Map<String, Object>> mall, List<Map<String, Object>> shop) {
		for (int i = 0; i < n; i++) {
			// Copies good 6 so each copy keeps its fields but gets its own productId.
			Map<String, Object> g = new HashMap<String, Object>(server.goods(6));
			g.put("productId", first + i);
			mall.add(g);
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("productId", first + i);
			record.put("state", state);
			// The copy's index is used as the minute, so i = 5 gives "10:05:00" on the given day.
			record.put("time", String.format("%s 10:%02d:00", day, i));
			shop.add(record);
		}
	}

	/** The user scrolls the shelf's list to its end; the list is not laid out inside its tab here. */
	private static void scrollShelfToEnd(ListView list) {
		// Reads the list's scroll listener through reflection. This is the listener the app set to
		// load more rows.
		android.widget.AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		int total = list.getAdapter().getCount();
		// Reports the first visible row as 0 and the visible count as the full count, so the last
		// row counts as visible.
		scroll.onScroll(list, 0, total, total);
		// Reporting the idle state is what makes the listener start loading the next page.
		scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits until the grid shows that many goods, followed by the footer of a next page or not. */
	private static void waitForGoods(final GridView grid, final int goods, final boolean footer) throws Exception {
		AppTestSupport.waitFor(goods + " goods", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// With no adapter yet, the row count is taken as 0.
				int rows = grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
				// The footer is a null item at the end of the adapter. For example, 10 goods with
				// a footer give a count of 11, and item 10 is null.
				return rows == goods + (footer ? 1 : 0) && (grid.getAdapter().getItem(rows - 1) == null) == footer;
			}
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aCategoryPagesOnAfterAWholePageIsRemovedAndItsClosedScreenHearsNoUpdates() throws Exception {
		// Opens the shop manager only so that storeId is saved.
		manager();
		// a new shop category of 40 goods on the shelf: four pages of ten
		Map<String, Object> shop = server.map("weidian");
		List<Map<String, Object>> goods = server.list("goods");
		List<Map<String, Object>> shelf = (List<Map<String, Object>>) shop.get("goods");
		List<Map<String, Object>> categories = (List<Map<String, Object>>) shop.get("categories");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> shelved = new ArrayList<Map<String, Object>>();
		// Forty on-shelf records with ids 950 to 989, which the new category below lists as its
		// goods.
		copiesOfAGood(950, 40, 1, "2024-05-01", added, shelved);
		List<Object> ids = new ArrayList<Object>();
		for (Map<String, Object> on : shelved) {
			ids.add(on.get("productId"));
		}
		Map<String, Object> category = new HashMap<String, Object>();
		category.put("categoryId", 9);
		category.put("categoryName", "新品");
		// The category holds this same list object, so the removals made on the server can be
		// checked through ids.
		category.put("goods", ids);
		goods.addAll(added);
		shelf.addAll(shelved);
		categories.add(category);
		try {
			Intent open = new Intent(RuntimeEnvironment.getApplication(), SortShowActivity.class).putExtra("sortname", "新品").putExtra("categoryId", 9);
			ActivityController<SortShowActivity> screen = Robolectric.buildActivity(SortShowActivity.class, open).setup();
			SortShowActivity sort = screen.get();
			ListView list = (ListView) sort.findViewById(R.id.sort_show_listview);
			// The category loads in pages of ten, and each scroll to the end adds the next page.
			AppTestSupport.waitForListRows(list, 10);
			AppTestSupport.scrollToEnd(list);
			AppTestSupport.waitForListRows(list, 20);
			AppTestSupport.scrollToEnd(list);
			AppTestSupport.waitForListRows(list, 30);
			// the first ten are checked and taken out of the category: two whole pages stay
			List<MyGoodsEntity> shown = ReflectionHelpers.getField(sort, "sortgoodsListAll");
			for (int i = 0; i < 10; i++) {
				shown.get(i).setIsChecked(true);
			}
			sort.findViewById(R.id.sort_manage_remove).performClick();
			// Removing the ten checked goods leaves the 20 that were already loaded.
			AppTestSupport.waitForListRows(list, 20);
			// The server's category list has dropped the ten removed ids.
			assertEquals(30, ids.size());
			AppTestSupport.scrollToEnd(list);
			// The next page loads from the server's shortened list, bringing the list back to 30
			// rows.
			AppTestSupport.waitForListRows(list, 30);
			// five more are taken out: the cut page is loaded again, under the one load-more row
			for (int i = 0; i < 5; i++) {
				shown = ReflectionHelpers.getField(sort, "sortgoodsListAll");
				shown.get(i).setIsChecked(true);
			}
			sort.findViewById(R.id.sort_manage_remove).performClick();
			// 25 rows stay, and only one footer row must be shown, even though the cut page is
			// loaded again.
			AppTestSupport.waitForListRows(list, 25);
			assertEquals(1, list.getFooterViewsCount());
			screen.pause().stop().destroy();
			// The destroyed screen must have no receiver left for "SortShowActivity.Updata".
			assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("SortShowActivity.Updata")));
		} finally {
			goods.removeAll(added);
			shelf.removeAll(shelved);
			categories.remove(category);
		}
	}

	@Test
	public void addGoodsEditsAtOnceAndATypedOrSearchedWordListsFromTheFirstPage() throws Exception {
		manager();
		AddGoodsActivity add = Robolectric.buildActivity(AddGoodsActivity.class).setup().get();
		// the search box has the window's focus when the screen opens; Robolectric's activity reports it once told
		View focus = add.getWindow().getDecorView().findFocus();
		// The search box is expected to hold the window's focus when the screen opens.
		assertEquals(R.id.homepager_searchedittext, focus.getId());
		shadowOf(add).setCurrentFocus(focus);
		GridView grid = (GridView) add.findViewById(R.id.gridview_product_list);
		// The full count of the mall's goods. The lists below are compared against it.
		int all = server.list("goods").size();
		// The first page shows ten goods followed by a footer.
		waitForGoods(grid, 10, true);
		add.findViewById(R.id.classified_more).performClick();
		// The button toggles edit mode, and its text changes to the cancel label.
		assertEquals("取消", ((android.widget.Button) add.findViewById(R.id.classified_more)).getText().toString());
		AppTestSupport.scrollToEnd(grid);
		// After scrolling, every good is listed and the footer is gone.
		waitForGoods(grid, all, false);
		EditText box = (EditText) add.findViewById(R.id.homepager_searchedittext);
		box.setText("运");
		// Typing a character starts a new search from the first page, so ten goods and a footer
		// are shown again.
		waitForGoods(grid, 10, true);
		AppTestSupport.scrollToEnd(grid);
		waitForGoods(grid, all, false);
		box.append("动");
		// Appending a second character and pressing search lists only matching goods.
		add.findViewById(R.id.searchBtn).performClick();
		int found = 0;
		// Counts the server's goods whose productName contains the search word, which is the
		// number of rows the grid must reach.
		for (Map<String, Object> g : server.list("goods")) {
			found += g.get("productName").toString().contains("运动") ? 1 : 0;
		}
		AppTestSupport.waitForRows(grid, found);
	}
}
