/*
 * Robolectric tests for screens that several parts of the shop app share: the help menu, the
 * bottom bar and title popup of the category screen, the older tab host, the network-failure
 * screen and the image cache. Each test builds an activity with Robolectric, clicks its views, and
 * checks the intent the activity's shadow recorded as started next. Some tests then launch that
 * intent through AppTestSupport to follow the flow onto the next screen. The help test starts the
 * test backend first and polls for its asynchronous replies instead of asserting straight away.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.core.ToolsHelper;
import com.jallero.shop.activitys.ClassifiedActivity;
import com.jallero.shop.activitys.HelpCenterActivity;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.LinkNetworkFaill;
import com.jallero.shop.activitys.MainActivity;
import com.jallero.shop.activitys.MoreActivity;
import com.jallero.shop.activitys.ShopHomeActivity;
import com.jallero.shop.activitys.ShowHelpInfoActivity;
import com.jallero.util.CacheImage;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

	@Test
	public void theHelpMenuListsTheTopicsAndShowsOne() throws Exception {
		// Starts the test backend before the screen is built, so the help topics and help text
		// have a source to load from.
		AppTestSupport.backend();
		ClassifiedActivity screen = Robolectric.buildActivity(ClassifiedActivity.class).setup().get();
		// Menu item 1 opens the help center, which is expected to receive catId "0", the top level
		// of the topics.
		shadowOf(screen).clickMenuItem(1);
		Intent help = shadowOf(screen).getNextStartedActivity();
		assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("0", help.getStringExtra("catId"));
		HelpCenterActivity center = AppTestSupport.launch(help);
		final ListView topics = (ListView) center.findViewById(R.id.help_center_list);
		// The topic rows arrive from the backend asynchronously, so the test waits for all four
		// before clicking the second one.
		AppTestSupport.waitForRows(topics, 4);
		shadowOf(topics).performItemClick(1);
		// The detail screen is expected to show the topic's title straight from its intent, before
		// any request has run.
		ShowHelpInfoActivity info = AppTestSupport.launch(shadowOf(center).getNextStartedActivity());
		assertEquals("配送方式", ((TextView) info.findViewById(R.id.helpInfoName)).getText().toString());
		// The help text comes from a request service that the test has to run itself; the web view
		// gets no data until it has run.
		AppTestSupport.runRequestService(info);
		final WebView page = (WebView) info.findViewById(R.id.helpInfoWebview);
		// Polls for up to 10000 ms until the web view has been handed HTML through
		// loadDataWithBaseURL.
		AppTestSupport.waitFor("the help text", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(page).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("配送"));
	}

	@Test
	public void theBottomBarOpensTheHomeTabAndMore() throws Exception {
		ClassifiedActivity screen = Robolectric.buildActivity(ClassifiedActivity.class).setup().get();
		// channel1 leads to ShopHomeActivity, which forwards at once to HomeActivity with the
		// extra home="home" and finishes itself.
		screen.findViewById(R.id.channel1).performClick();
		ShopHomeActivity shopHome = AppTestSupport.launch(shadowOf(screen).getNextStartedActivity());
		Intent home = shadowOf(shopHome).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("home", home.getStringExtra("home"));
		assertTrue(shopHome.isFinishing());
		// channel5 opens the More screen directly from the category screen, without a forwarding
		// screen in between.
		screen.findViewById(R.id.channel5).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theTitlePopupOffersTheGroupBuyingDeals() throws Exception {
		ClassifiedActivity screen = Robolectric.buildActivity(ClassifiedActivity.class).setup().get();
		screen.findViewById(R.id.classified_more).performClick();
		// The popup is taken from the application's shadow because a PopupWindow is not part of
		// the activity's view tree.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.pop_title_groupbuy).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's posted work so the dialog's click handler has started the deals
		// screen before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.jallero.shop.activitys.GroupPurchaseActivity",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theEarlierTabHostSwitchesTabsAndTheNetworkFailureScreenRetries() throws Exception {
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs.findViewById(R.id.channel2).performClick();
		// Clicking channel2 switches the tab host to the "classified" tab.
		assertEquals("classified", tabs.getTabHost().getCurrentTabTag());
		// Back on a non-home tab is expected to return to the "homepage" tab instead of leaving
		// the app.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("homepage", tabs.getTabHost().getCurrentTabTag());
		LinkNetworkFaill failed = Robolectric.buildActivity(LinkNetworkFaill.class).setup().get();
		// The retry button is expected to finish the failure screen.
		failed.findViewById(R.id.relink_networkBtn).performClick();
		assertTrue(failed.isFinishing());
	}

	@Test
	public void anImageThatCannotBeFetchedIsNotTakenAsCachedLater() throws Exception {
		// A URL on a test host that serves no such image, so the fetch fails with an IOException.
		String url = "http://m.shop.example/images/gone.jpg";
		try {
			CacheImage.getBitmap(url);
			fail("a missing image was read");
		} catch (IOException expected) {
		}
		// Cache entries are keyed by the MD5 of the URL, and a failed fetch must not leave an
		// entry under that key.
		assertFalse(CacheImage.isCached(ToolsHelper.md5(url)));
	}
}
