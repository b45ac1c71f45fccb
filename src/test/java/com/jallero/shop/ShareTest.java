package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jallero.backend.Store;
import com.jallero.shop.activitys.ClubActivity;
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
		for (Map<String, Object> c : server.list("clubs")) {
			running += ((Number) c.get("type")).intValue() == 2 ? 1 : 0;
		}
		club.findViewById(R.id.club_run).performClick();
		AppTestSupport.waitForListRows(list, running);
		shadowOf(list).performItemClick(0);
		assertEquals(InformationActivity.class.getName(), shadowOf(club).getNextStartedActivity().getComponent().getClassName());
	}
}
