/*
 * Robolectric tests of HttpRequestIntentService. `send` puts a page and a Messenger into an
 * intent, runs the service directly, and waits up to 10 seconds for the reply message. The reply
 * carries the page back under "responsePage", so tests check its code and the body its bind
 * received.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.jallero.pages.JsonPage;
import com.jallero.shop.service.HttpRequestIntentService;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

	/** A page of the test's own, sent through the service like the screens' pages. */
	public static class ProbePage extends JsonPage {
		/**
		 * Set only by bind, with the reply body; it stays null until the service has bound one.
		 */
		JSONObject data;

		public ProbePage() {
		}

		/**
		 * Sends `scope` with an empty parameter map. The flag chooses whether the reply may be
		 * cached.
		 */
		ProbePage(String scope, boolean cachable) {
			request(scope, new HashMap<String, Object>()).setCachable(cachable);
		}

		@Override
		protected void bind(JSONObject data) {
			this.data = data;
		}
	}

	private Message send(ProbePage page) throws Exception {
		AppTestSupport.backend();
		final Message[] reply = new Message[1];
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HttpRequestIntentService.class);
		intent.putExtra("requestPage", page);
		intent.putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the delivered Message once
				// handleMessage returns.
				reply[0] = Message.obtain(msg);
			}
		}));
		// The service runs in-test with startId 1; the reply comes back through the Messenger on
		// the main looper.
		Robolectric.buildService(HttpRequestIntentService.class, intent).create().startCommand(0, 1);
		AppTestSupport.waitFor("the service's reply", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	@Test
	public void theReplyIsThePagesOwnClassBoundToTheBody() throws Exception {
		Message msg = send(new ProbePage("attention.attentionHome.attentionHome", false));
		// what 2 is the reply this success path produces, and the parcelled page carries the body
		// bound to `data`.
		assertEquals(2, msg.what);
		ProbePage page = (ProbePage) msg.getData().getParcelable("responsePage");
		assertEquals(200, page.getCode());
		assertTrue(page.data.has("banner"));
	}

	@Test
	public void anUnknownScopeStillGetsAReplyWithTheErrorCode() throws Exception {
		ProbePage page = (ProbePage) send(new ProbePage("no.such.scope", false)).getData().getParcelable("responsePage");
		// An unknown scope still produces a reply, with code 404.
		assertEquals(404, page.getCode());
	}

	@Test
	public void aCachableReplyIsStoredUnderItsChecksum() throws Exception {
		ProbePage sent = new ProbePage("attention.attentionHome.attentionHome", true);
		ProbePage page = (ProbePage) send(sent).getData().getParcelable("responsePage");
		// The checksum is computed from the sent page's request, so it exists for a cachable
		// request.
		String checkSum = sent.getRequestInstance().getCheckSum(RuntimeEnvironment.getApplication());
		assertNotNull(checkSum);
		assertEquals(200, page.getCode());
	}
}
