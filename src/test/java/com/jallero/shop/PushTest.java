/*
 * Checks push messages from start to end. Ticking the box on the settings screen turns push on,
 * starting Welcome starts JalleroPushService, and messages sent through the Store then appear in
 * MessageCenterActivity, whose first row opens the linked product. After the service is destroyed,
 * a further message must not add a row.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jallero.backend.Store;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.MessageCenterActivity;
import com.jallero.shop.activitys.Product_detailsActivity;
import com.jallero.shop.activitys.SetupActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void pushTurnedOnBringsTheServersMessagesToTheMessageCentre() throws Exception {
		Store server = AppTestSupport.backend().store();
		Application app = RuntimeEnvironment.getApplication();
		StoreHelper store = new StoreHelper(app);
		// Signs in by hand: userId 1 and the stateKey returned by logging in user "test" are
		// written where the app reads them.
		store.setInteger("userId", 1);
		store.setString("stateKey", (String) server.login(server.user("test")).get("stateKey"));
		// the user turns push on; the next start of the app starts the push service
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		((CheckBox) setup.findViewById(R.id.start_message)).setChecked(true);
		// Checking the box must store this flag, which the next start of the app reads.
		assertEquals("Startting", store.getString("MessageStartting"));
		Robolectric.buildActivity(Welcome.class).setup();
		Intent push = null;
		// Drains every started service and keeps the last one for JalleroPushService; any other
		// service started is skipped.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			push = started.getComponent().getClassName().equals(JalleroPushService.class.getName()) ? started : push;
		}
		// startCommand(0, 1): no flags and start id 1.
		ServiceController<JalleroPushService> service = Robolectric.buildService(JalleroPushService.class, push).create().startCommand(0, 1);
		// Sent to user id 1, the user set above; the wait below needs at least two rows in the
		// message list.
		server.send("周末跑步活动", "周六早上7点集合", "page://product?productId=4", 1);
		final MessageCenterActivity[] centre = new MessageCenterActivity[1];
		AppTestSupport.waitFor("the pushed messages", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A new screen each try, so each check sees the messages stored so far rather than
				// a list built before they came.
				centre[0] = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
				ListView list = (ListView) centre[0].findViewById(R.id.messageCenterListView);
				return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
			}
		});
		ListView list = (ListView) centre[0].findViewById(R.id.messageCenterListView);
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(centre[0]).getNextStartedActivity();
		assertEquals(Product_detailsActivity.class.getName(), opened.getComponent().getClassName());
		// The productId comes from the message's page link.
		assertEquals("4", opened.getStringExtra("productId"));

		// push turned off: the service stops, and a message sent after that is not taken in
		int shown = list.getAdapter().getCount();
		// Destroying the service must end its listening; the 1.5 s sleep gives a later message
		// time to arrive if it still did.
		service.destroy();
		server.send("周日骑行活动", "周日早上8点集合", "page://product?productId=4", 1);
		Thread.sleep(1500);
		MessageCenterActivity later = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		assertEquals(shown, ((ListView) later.findViewById(R.id.messageCenterListView)).getAdapter().getCount());
	}
}
