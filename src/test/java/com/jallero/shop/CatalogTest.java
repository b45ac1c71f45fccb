/*
 * Checks the browsing screens: home banners, category drill-down and sorting, paged and filtered
 * lists, channels, group buy, topics, search, shop help, recently viewed goods and recommend
 * pages. Each test starts the first screen with Robolectric, waits for its lists to fill from the
 * backend, then taps a row or button and checks the started intent's component and extras,
 * launching that intent with AppTestSupport.launch to follow the chain. Tests that change the
 * shared store, a banner target or extra goods, put it back in finally so later tests see the
 * seeded data.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallero.core.StoreHelper;
import com.jallero.pages.OptionsSift;
import com.jallero.trade.BrowserHistory;
import com.jallero.trade.Product;
import com.jallero.shop.activitys.ChannelProductsActivity;
import com.jallero.shop.activitys.ClassifiedActivity;
import com.jallero.shop.activitys.ClassifiedDetailsProductsListActivity;
import com.jallero.shop.activitys.ClassifiedProductsListActivity;
import com.jallero.shop.activitys.GroupPurchaseActivity;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.InformationActivity;
import com.jallero.shop.activitys.PeculiarActivity;
import com.jallero.shop.activitys.RecentlyViewedActivity;
import com.jallero.shop.activitys.RecommendActivity;
import com.jallero.shop.activitys.ShopHelpActivity;
import com.jallero.shop.activitys.ShopingCartActivity;
import com.jallero.shop.activitys.ProductSearchActivity;
import com.jallero.shop.activitys.Product_detailsActivity;
import com.jallero.shop.activitys.SearchProductsActivity;
import com.jallero.shop.activitys.SiftListingActivity;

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

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	/**
	 * Builds the row's view straight from the adapter with no parent and reads its product name,
	 * so the check does not depend on which rows are laid out.
	 */
	private static String name(Adapter adapter, int row) {
		return ((TextView) adapter.getView(row, null, null).findViewById(R.id.product_item_name)).getText().toString();
	}

	/**
	 * The tap starts the next screen synchronously; the result is null if it started none.
	 */
	private static Intent tapRow(Activity screen, AbsListView list, int row) {
		shadowOf(list).performItemClick(row);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void theHomeBannersOpenTheChannelTheTopicASearchAndAnInformationPage() throws Exception {
		AppTestSupport.backend();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = AppTestSupport.homeBanners(home);
		// Each entry holds the pager page, the screen it should open, and the extra key and value
		// that screen should get; page 4, for one, opens ChannelProductsActivity with channelId 1.
		String[][] banners = { { "4", ChannelProductsActivity.class.getName(), "channelId", "1" },
				{ "5", PeculiarActivity.class.getName(), "topicId", "1" },
				{ "6", SearchProductsActivity.class.getName(), "searchInfo", "T恤" } };
		for (String[] b : banners) {
			// No smooth scroll, and the idle lets the pager lay the page out before it is tapped.
			pager.setCurrentItem(Integer.parseInt(b[0]), false);
			shadowOf(Looper.getMainLooper()).idle();
			// a banner opens the target of the page shown
			pager.getChildAt(0).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(b[1], next.getComponent().getClassName());
			assertEquals(b[3], next.getStringExtra(b[2]));
		}
		// Page 2's banner opens an information page, whose content is loaded as data with a base
		// URL rather than from a link.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(0).performClick();
		InformationActivity page = AppTestSupport.launch(shadowOf(home).getNextStartedActivity());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.fragment_webview)).getLastLoadDataWithBaseURL().data.contains("春季新品上市"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aBannerTargetWithTwoValuesOpensOneScreenWithBoth() throws Exception {
		// The banner at list index 3 is the one the test shows at pager page 4 below.
		Map<String, Object> banner = ((List<Map<String, Object>>) AppTestSupport.backend().store().map("home").get("banner")).get(3);
		// put returns the old target, which the finally block restores for later tests.
		Object target = banner.put("targetURL", "page://channel?channelId=1&catId=2");
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			ViewPager pager = AppTestSupport.homeBanners(home);
			pager.setCurrentItem(4, false);
			shadowOf(Looper.getMainLooper()).idle();
			pager.getChildAt(0).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(ChannelProductsActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("1", next.getStringExtra("channelId"));
			assertEquals("2", next.getStringExtra("catId"));
			// Both values go to one screen: no second activity was started.
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			banner.put("targetURL", target);
		}
	}

	@Test
	public void categoriesLeadThroughSubCategoriesToASortedList() throws Exception {
		AppTestSupport.backend();
		ClassifiedActivity top = Robolectric.buildActivity(ClassifiedActivity.class).setup().get();
		AbsListView list = (AbsListView) top.findViewById(R.id.classified_listView);
		// Three top categories, and tapping the first opens its two subcategories.
		AppTestSupport.waitForRows(list, 3);
		ClassifiedProductsListActivity clothes = AppTestSupport.launch(tapRow(top, list, 0));
		list = (AbsListView) clothes.findViewById(R.id.classified_products_listView);
		AppTestSupport.waitForRows(list, 2);
		assertEquals("服装", ((TextView) clothes.findViewById(R.id.classifiedNameTextView)).getText().toString());
		Intent next = tapRow(clothes, list, 0);
		assertEquals(ClassifiedDetailsProductsListActivity.class.getName(), next.getComponent().getClassName());
		ClassifiedDetailsProductsListActivity tees = AppTestSupport.launch(next);
		AbsListView products = (AbsListView) tees.findViewById(R.id.products_list);
		AppTestSupport.waitForRows(products, 2);
		tees.findViewById(R.id.products_sort_new).performClick();
		AppTestSupport.waitFor("newest first", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name(products.getAdapter(), 0).equals("速干训练T恤");
			}
		});
		// The price sort toggles: the first click lists the cheapest first and the second the
		// dearest, which is why the same button is clicked twice.
		tees.findViewById(R.id.products_sort_price).performClick();
		AppTestSupport.waitFor("cheapest first", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name(products.getAdapter(), 0).equals("纯棉运动T恤");
			}
		});
		tees.findViewById(R.id.products_sort_price).performClick();
		AppTestSupport.waitFor("dearest first", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name(products.getAdapter(), 0).equals("速干训练T恤");
			}
		});
		Intent detail = tapRow(tees, products, 0);
		assertEquals(Product_detailsActivity.class.getName(), detail.getComponent().getClassName());
		// The dearest tee, first after the second price click, has productId 2.
		assertEquals("2", detail.getStringExtra("productId"));
	}

	@Test
	public void theWholeListPagesAndTheFilterChosenInSiftListingNarrowsIt() throws Exception {
		AppTestSupport.backend();
		// catId 0 asks for the whole list rather than one category.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassifiedDetailsProductsListActivity.class).putExtra("catId", "0");
		ClassifiedDetailsProductsListActivity all = Robolectric.buildActivity(ClassifiedDetailsProductsListActivity.class, intent).setup().get();
		final ListView products = (ListView) all.findViewById(R.id.products_list);
		// eleven goods: a page of ten, then the last one once the list reaches its end
		AppTestSupport.waitForRowsAtLeast(products, 10);
		// Selecting row 9, the last of the first ten, brings the list to its end, which loads the
		// eleventh good.
		products.setSelection(9);
		AppTestSupport.waitForRows(products, 11);
		all.findViewById(R.id.products_sift).performClick();
		// Started for a result, so the filter's choice comes back through receiveResult instead of
		// a new list screen.
		Intent siftIntent = shadowOf(all).getNextStartedActivityForResult().intent;
		SiftListingActivity sift = AppTestSupport.launch(siftIntent);
		final ExpandableListView groups = (ExpandableListView) sift.findViewById(R.id.sift_listing_listView);
		AppTestSupport.waitFor("the filter groups", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		int colour = -1;
		for (int g = 0; g < 2; g++) {
			// The colour group is found by its id 1 rather than by position, since the order of
			// the two groups is not pinned here.
			if (((OptionsSift) groups.getExpandableListAdapter().getGroup(g)).getGroupId().equals("1")) {
				colour = g;
			}
		}
		groups.expandGroup(colour);
		shadowOf(Looper.getMainLooper()).idle();
		// 蓝色 (itemId 3) is the third item of the colour group
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(colour, 2));
		// The flat position serves as both position and id, so the click lands on that row.
		groups.performItemClick(groups.getAdapter().getView(flat, null, groups), flat, flat);
		sift.findViewById(R.id.sift_ok_btn).performClick();
		assertTrue(sift.isFinishing());
		Intent result = shadowOf(sift).getResultIntent();
		// The chosen filter comes back as group id and item id joined by an underscore: group 1
		// and item 3 give 1_3.
		assertEquals("1_3", result.getStringExtra("content"));
		// Hands the result back to the list screen as if the filter screen had returned, with
		// result code 10.
		shadowOf(all).receiveResult(siftIntent, 10, result);
		// Only one of the eleven goods matches the colour.
		AppTestSupport.waitForRows(products, 1);
		assertEquals("速干训练T恤", name(products.getAdapter(), 0));
	}

	@Test
	public void aChannelListsItsGoodsByCategory() throws Exception {
		AppTestSupport.backend();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelProductsActivity.class).putExtra("channelId", "1");
		ChannelProductsActivity channel = Robolectric.buildActivity(ChannelProductsActivity.class, intent).setup().get();
		// The channel's request goes through the intent service, which has to be run by hand.
		AppTestSupport.runRequestService(channel);
		AbsListView list = (AbsListView) channel.findViewById(R.id.channel_products_listview);
		AppTestSupport.waitForRows(list, 5);
		assertEquals("运动装备", ((TextView) channel.findViewById(R.id.show_channel_title)).getText().toString());
		// the cart tab opens the cart, an empty one too
		new StoreHelper(channel).setInteger("qty", 0);
		channel.findViewById(R.id.channel3).performClick();
		assertEquals(ShopingCartActivity.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theGroupBuyMenuOpensTheGroupPurchaseWithItsCountdown() throws Exception {
		AppTestSupport.backend();
		ClassifiedActivity top = Robolectric.buildActivity(ClassifiedActivity.class).setup().get();
		// The more button opens a popup menu, whose group-buy entry asks for confirmation before
		// the next screen starts.
		top.findViewById(R.id.classified_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.pop_title_groupbuy).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GroupPurchaseActivity group = AppTestSupport.launch(shadowOf(top).getNextStartedActivity());
		AppTestSupport.runRequestService(group);
		AbsListView gallery = (AbsListView) group.findViewById(R.id.listing);
		// three goods and the load-more footer
		AppTestSupport.waitForRows(gallery, 4);
		// The countdown's end view stays hidden on this page.
		assertEquals(View.GONE, group.findViewById(R.id.time_end).getVisibility());
		Intent detail = tapRow(group, gallery, 0);
		// The first row of the group buy is product 1.
		assertEquals("1", detail.getStringExtra("productId"));
	}

	@Test
	public void aTopicShowsItsGoodsAndFiltersThemByKind() throws Exception {
		AppTestSupport.backend();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeculiarActivity.class).putExtra("topicId", "1");
		PeculiarActivity topic = Robolectric.buildActivity(PeculiarActivity.class, intent).setup().get();
		AbsListView grid = (AbsListView) topic.findViewById(R.id.gridview_product_list);
		AppTestSupport.waitForRows(grid, 5);
		assertEquals("春季运动专题", ((TextView) topic.findViewById(R.id.topic_title)).getText().toString());
		// The sort button opens a popup of kinds, and picking shoes narrows the five goods to one.
		topic.findViewById(R.id.sort_classified).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.pop_classified_shoes).performClick();
		AppTestSupport.waitForRows(grid, 1);
	}

	@Test
	public void aSearchFindsGoodsSortsFromTheFirstPageAndSaysWhenNoneMatch() throws Exception {
		// The live goods list, so goods added here are searchable at once.
		List<Map<String, Object>> goods = AppTestSupport.backend().store().list("goods");
		ProductSearchActivity box = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
		((EditText) box.findViewById(R.id.searchpager_searchedittext)).setText("T恤");
		box.findViewById(R.id.btn_search).performClick();
		Intent found = shadowOf(box).getNextStartedActivity();
		assertEquals(SearchProductsActivity.class.getName(), found.getComponent().getClassName());
		SearchProductsActivity results = AppTestSupport.launch(found);
		AppTestSupport.waitForRows((AbsListView) results.findViewById(R.id.gridview_product_list), 2);

		// more goods than a page: after paging to the end, a sort shows the first page of the new order
		int seeded = goods.size();
		for (int i = 0; i < 12; i++) {
			// Each copy of the first good gets its own id, 900 to 911, and a name the search below
			// matches, twelve in all.
			Map<String, Object> g = new LinkedHashMap<String, Object>(goods.get(0));
			g.put("productId", 900 + i);
			g.put("productName", "护膝" + i);
			goods.add(g);
		}
		try {
			Intent many = new Intent(RuntimeEnvironment.getApplication(), SearchProductsActivity.class).putExtra("searchInfo", "护膝");
			SearchProductsActivity knees = Robolectric.buildActivity(SearchProductsActivity.class, many).setup().get();
			GridView grid = (GridView) knees.findViewById(R.id.gridview_product_list);
			// ten and the footer
			AppTestSupport.waitForRows(grid, 11);
			// Scrolling to the end loads the second page, and 12 rows show it has arrived.
			AppTestSupport.scrollToEnd(grid);
			AppTestSupport.waitForRows(grid, 12);
			((Spinner) knees.findViewById(R.id.searchProductsSortSpinner)).setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
			AppTestSupport.waitForRows(grid, 11);
		} finally {
			goods.subList(seeded, goods.size()).clear();
		}

		// A search with no matching goods.
		Intent none = new Intent(RuntimeEnvironment.getApplication(), SearchProductsActivity.class).putExtra("searchInfo", "帐篷");
		final SearchProductsActivity empty = Robolectric.buildActivity(SearchProductsActivity.class, none).setup().get();
		AppTestSupport.waitFor("the no-result notice", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View n = empty.findViewById(R.id.searchNullLayour);
				// isShown is true only when the view and all its ancestors are visible, so a
				// hidden parent would not pass.
				return n != null && n.isShown();
			}
		});
	}

	@Test
	public void shopHelpGoesFromACategoryThroughItsFilterToTheList() throws Exception {
		AppTestSupport.backend();
		ShopHelpActivity help = Robolectric.buildActivity(ShopHelpActivity.class).setup().get();
		AbsListView cats = (AbsListView) help.findViewById(R.id.classified_listView);
		AppTestSupport.waitForRows(cats, 3);
		// Tapping a category fills the subcategory list on the same screen instead of opening a
		// new one.
		shadowOf(cats).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView subs = (AbsListView) help.findViewById(R.id.classified_products_listView);
		AppTestSupport.waitForRows(subs, 1);
		Intent siftIntent = tapRow(help, subs, 0);
		// The subcategory opens the filter screen with its own catId.
		assertEquals("21", siftIntent.getStringExtra("catId"));
		SiftListingActivity sift = AppTestSupport.launch(siftIntent);
		final ExpandableListView groups = (ExpandableListView) sift.findViewById(R.id.sift_listing_listView);
		AppTestSupport.waitFor("the filter groups", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return groups.getExpandableListAdapter() != null;
			}
		});
		// Confirming with no option picked starts the list screen directly, unlike the filter
		// opened from a list, which returns a result.
		sift.findViewById(R.id.sift_ok_btn).performClick();
		Intent list = shadowOf(sift).getNextStartedActivity();
		assertEquals(ClassifiedDetailsProductsListActivity.class.getName(), list.getComponent().getClassName());
		ClassifiedDetailsProductsListActivity shoes = AppTestSupport.launch(list);
		AbsListView products = (AbsListView) shoes.findViewById(R.id.products_list);
		AppTestSupport.waitForRows(products, 1);
		assertEquals("轻量跑鞋", name(products.getAdapter(), 0));
	}

	@Test
	public void recentlyViewedListsTheNewestFirstAndClears() throws Exception {
		BrowserHistory history = new BrowserHistory(RuntimeEnvironment.getApplication());
		// Viewing product 1 twice keeps one entry for it, so ids 1, 4, 1 give two rows with
		// product 1 newest.
		for (int id : new int[] { 1, 4, 1 }) {
			Product p = new Product();
			p.setProductID(id);
			p.setProductName("商品" + id);
			p.setDisplayAlbum(new String[] { "http://m.shop.example/images/goods.png" });
			history.addBrowerHistory(p);
		}
		RecentlyViewedActivity recent = Robolectric.buildActivity(RecentlyViewedActivity.class).setup().get();
		ListView list = (ListView) recent.findViewById(R.id.recentlyViewListView);
		AppTestSupport.waitForRows(list, 2);
		// Row 0 is product 1, the last one viewed.
		assertEquals("1", tapRow(recent, list, 0).getStringExtra("productId"));
		recent.findViewById(R.id.deleteRecentViewGoodsbtn).performClick();
		// Confirming the dialog clears the history.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, history.getBrowserProducts().length);
		// After clearing, the screen finishes and starts itself again, now showing its empty
		// layout.
		assertTrue(recent.isFinishing());
		RecentlyViewedActivity empty = AppTestSupport.launch(shadowOf(recent).getNextStartedActivity());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.null_recentlyView_linearlayout).getVisibility());
	}

	@Test
	public void aRecommendPageOpensTheGoodsItNames() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class).putExtra("recommend", "4");
		RecommendActivity page = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The extra recommend 4 picks the bundled page recommend4.html.
		assertEquals("file:///android_asset/recommend/recommend4.html", shadowOf(web).getLastLoadedUrl());
		// Reads the bundled page to check that it calls the android interface with product 5.
		String html = new String(RuntimeEnvironment.getApplication().getAssets().open("recommend/recommend4.html").readAllBytes(), "UTF-8");
		assertTrue(html.contains("android.showProduct('5')"));
		((com.jallero.shop.activitys.util.MyAndroid) shadowOf(web).getJavascriptInterface("android")).showProduct("5");
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(Product_detailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("productId"));
	}
}
