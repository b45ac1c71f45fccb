package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.jallero.backend.Store;
import com.jallero.shop.activitys.ClubActivity;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.InformationActivity;
import com.jallero.shop.activitys.WebViewResActivity;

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

	private final Store server = AppTestSupport.backend().store();

	/** The share after the first before in shares is reported cancelled (result 2) for platform platId. */
	private static void assertCancelledShareReported(final List<Map<String, Object>> shares, final int before, int platId) throws Exception {
		AppTestSupport.waitFor("the share's outcome", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shares.size() > before && Integer.valueOf(2).equals(shares.get(before).get("result"));
			}
		});
		assertEquals(platId, ((Number) shares.get(before).get("plat_id")).intValue());
	}

	@Test
	public void aPageSharedToWeChatThatIsCancelledIsReportedToTheServer() throws Exception {
		List<Map<String, Object>> shares = server.list("shares");
		int before = shares.size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("webViewId", "1");
		InformationActivity page = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
		page.findViewById(R.id.information_title_menu).performClick();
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
		AppTestSupport.waitForListRows(list, server.list("clubs").size());
		int running = 0;
		String newest = null;
		for (Map<String, Object> c : server.list("clubs")) {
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
		assertTrue(shadowOf((WebView) post.findViewById(R.id.fragment_webview)).getLastLoadDataWithBaseURL().data.contains(newest));
	}

	@Test
	public void aPageSharedToWeiboThatIsCancelledComesBackToHomeWhichReportsIt() throws Exception {
		List<Map<String, Object>> shares = server.list("shares");
		int before = shares.size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("webViewId", "<p>资讯</p>");
		InformationActivity page = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
		page.findViewById(R.id.information_title_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_weibo).performClick();
		// the page starts HomeActivity with the share; the Weibo client comes back to the activity of the app that takes its answer
		Intent[] started = { AppTestSupport.nextStarted(page, 10000), AppTestSupport.nextStarted(page, 10000) };
		Intent back = started[0].getComponent() == null ? started[0] : started[1];
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, back == started[0] ? started[1] : started[0]).setup();
		assertEquals(HomeActivity.class.getName(), page.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		home.newIntent(back);
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		assertCancelledShareReported(shares, before, 5);
		assertTrue(home.get().isFinishing());
	}
}
