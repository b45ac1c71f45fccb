/*
 * Checks that shares from the info page, a product page and a banner's goods page report their
 * outcome to the backend's shares list. Every share here is expected to end cancelled.
 * assertCancelledShareReported waits for the first record added after the test began to carry
 * result 2, then checks its plat_id: 4 for WeChat, 1 for QZone and 5 for Weibo. Weibo shares pass
 * through more than one screen. shareToWeibo gathers the intents the page starts, keyed by class
 * name, with the implicit answer under "weibo", and each test delivers that answer to HomeActivity
 * or to a recreated page.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.jallero.backend.Store;
import com.jallero.shop.activitys.ClubActivity;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.InformationActivity;
import com.jallero.shop.activitys.WebViewResActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Tests only read its shares and clubs lists.
	 */
	private final Store server = AppTestSupport.backend().store();

	/** The share after the first before in shares is reported cancelled (result 2) for platform platId. */
	private static void assertCancelledShareReported(final List<Map<String, Object>> shares, final int before, int platId) throws Exception {
		AppTestSupport.waitFor("the share's outcome", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Index before is the first record the test could have added, so earlier records
				// are ignored; the size check comes first so get never reads past the list's end.
				return shares.size() > before && Integer.valueOf(2).equals(shares.get(before).get("result"));
			}
		});
		assertEquals(platId, ((Number) shares.get(before).get("plat_id")).intValue());
	}

	@Test
	public void aPageSharedToWeChatThatIsCancelledIsReportedToTheServer() throws Exception {
		List<Map<String, Object>> shares = server.list("shares");
		// Counted before the share, so records left by earlier tests are skipped.
		int before = shares.size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("webViewId", "1");
		InformationActivity page = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
		page.findViewById(R.id.information_title_menu).performClick();
		// Idling lets the menu's popup window appear before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.share_weixin).performClick();
		assertCancelledShareReported(shares, before, 4);
	}

	@Test
	public void aProductPageSharedToQZoneReportsItsOutcomeToo() throws Exception {
		List<Map<String, Object>> shares = server.list("shares");
		int before = shares.size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewResActivity.class).putExtra("URL", "http://m.shop.example/wap/goods-6.html");
		WebViewResActivity page = Robolectric.buildActivity(WebViewResActivity.class, intent).setup().get();
		page.findViewById(R.id.share_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_qq_zone).performClick();
		assertCancelledShareReported(shares, before, 1);
	}

	@Test
	public void theClubListsAllPostsAndAChannelsOwnAndOpensOne() throws Exception {
		ClubActivity club = Robolectric.buildActivity(ClubActivity.class).setup().get();
		ListView list = (ListView) club.findViewById(R.id.club_listview);
		// All posts are listed first, one row per club record.
		AppTestSupport.waitForListRows(list, server.list("clubs").size());
		int running = 0;
		String newest = null;
		for (Map<String, Object> c : server.list("clubs")) {
			// Type 2 marks the posts the club_run button shows; newest ends as the last such title
			// in store order, which the filtered list must put first.
			if (((Number) c.get("type")).intValue() == 2) {
				running++;
				newest = (String) c.get("clubTitle");
			}
		}
		club.findViewById(R.id.club_run).performClick();
		AppTestSupport.waitForListRows(list, running);
		shadowOf(list).performItemClick(0);
		// the post's page shows its own text
		InformationActivity post = AppTestSupport.launch(shadowOf(club).getNextStartedActivity());
		// The post's page loads its text as data, so the title must appear in that data.
		assertTrue(shadowOf((WebView) post.findViewById(R.id.fragment_webview)).getLastLoadDataWithBaseURL().data.contains(newest));
	}

	/** Shares to Weibo from the menu shown; the intents the screen starts, by class name, the Weibo client's answer under "weibo". */
	private static Map<String, Intent> shareToWeibo(Activity screen, int started) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_weibo).performClick();
		Map<String, Intent> intents = new HashMap<String, Intent>();
		// Each call waits up to 10000 for the next started intent, so started must match how many
		// intents the share starts or a call runs out of time.
		for (int i = 0; i < started; i++) {
			Intent next = AppTestSupport.nextStarted(screen, 10000);
			// The Weibo client's answer has no component, so it is filed under weibo; two intents
			// for the same class would overwrite each other here.
			intents.put(next.getComponent() == null ? "weibo" : next.getComponent().getClassName(), next);
		}
		return intents;
	}

	@Test
	public void aPageSharedToWeiboThatIsCancelledComesBackToHomeWhichReportsIt() throws Exception {
		List<Map<String, Object>> shares = server.list("shares");
		int before = shares.size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("webViewId", "<p>资讯</p>");
		InformationActivity page = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
		page.findViewById(R.id.information_title_menu).performClick();
		// the page starts HomeActivity with the share; the Weibo client comes back to the activity of the app that takes its answer
		Map<String, Intent> started = shareToWeibo(page, 2);
		// HomeActivity is built from the intent the page started, so it holds the share the answer
		// refers to.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, started.get(HomeActivity.class.getName())).setup();
		// The answer is implicit, and the manifest must resolve it to HomeActivity for it to
		// arrive there.
		assertEquals(HomeActivity.class.getName(), page.getPackageManager().resolveActivity(started.get("weibo"), 0).activityInfo.name);
		// newIntent delivers the answer the way the system would deliver it to a running
		// HomeActivity.
		home.newIntent(started.get("weibo"));
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		assertCancelledShareReported(shares, before, 5);
		// Once it has handled the answer, HomeActivity closes itself.
		assertTrue(home.get().isFinishing());
	}

	@Test
	public void aWeiboAnswerReachingARecreatedPageIsShownAndReportedForThatPagesShare() throws Exception {
		List<Map<String, Object>> shares = server.list("shares");
		int before = shares.size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("webViewId", "<p>资讯</p>");
		ActivityController<InformationActivity> page = Robolectric.buildActivity(InformationActivity.class, intent).setup();
		page.get().findViewById(R.id.information_title_menu).performClick();
		Intent answer = shareToWeibo(page.get(), 2).get("weibo");
		// the system re-creates the page (as when the phone is turned) with the Weibo client's answer
		page.getIntent().putExtras(answer);
		page.recreate();
		// Unlike HomeActivity, the page handles the answer and stays open.
		assertFalse(page.get().isFinishing());
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		assertCancelledShareReported(shares, before, 5);
	}

	@Test
	public void aGoodsLinkInTheMembersBannerPageSharedToWeiboIsCancelledAndReportedAndThePageShownAgain() throws Exception {
		List<Map<String, Object>> shares = server.list("shares");
		int before = shares.size();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = AppTestSupport.homeBanners(home);
		// 会员专享
		pager.setCurrentItem(3, false);
		// Idling settles the page change before its child is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(0).performClick();
		WebViewResActivity page = AppTestSupport.launch(shadowOf(home).getNextStartedActivity());
		// Runs tasks the page posted with up to a second's delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		WebView web = (WebView) page.findViewById(R.id.webViewCoat_webview);
		String goods = "http://m.shop.example/wap/goods-6.html";
		// Calling the page's WebViewClient stands in for the user following a goods link, and
		// onPageFinished completes that load as the WebView would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, goods);
		shadowOf(web).getWebViewClient().onPageFinished(web, goods);
		page.findViewById(R.id.share_img).performClick();
		// The share starts three intents: HomeActivity, the goods page to show again, and the
		// Weibo answer.
		Map<String, Intent> started = shareToWeibo(page, 3);
		ActivityController<HomeActivity> shared = Robolectric.buildActivity(HomeActivity.class, started.get(HomeActivity.class.getName())).setup();
		shared.newIntent(started.get("weibo"));
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		assertCancelledShareReported(shares, before, 5);
		// the goods page is shown again under the closed HomeActivity
		assertTrue(shared.get().isFinishing());
		// The goods page started again is asked for goods-6 on the brand host.
		assertEquals("http://m.brand.example/wap/goods-6.html", started.get(WebViewResActivity.class.getName()).getStringExtra("URL"));
	}
}
