/*
 * Covers signing in, keeping a login across restarts, refusing a wrong password, signing out, and
 * dropping a login the server no longer knows. Each test drives the real activities under
 * Robolectric and compares the user fields the app stores with the backend's logins map. The field
 * store reads the same default preferences the app writes, so the test can check what an activity
 * saved right after it runs. signIn fills the login form and pushes the request through the
 * service; each test then waits on the store, a toast or the activity finishing.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.ClassifiedActivity;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.activitys.MyAccountActivity;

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
public class LoginTest {

	/**
	 * Default preference store of the test application, shared with the app under keys such as
	 * userId, userName, token, expire and stateKey.
	 */
	private final StoreHelper store = new StoreHelper(RuntimeEnvironment.getApplication());

	/**
	 * Opens LoginActivity with the extra unLogin set to 7, types the name and password, clicks the
	 * button and runs the request service so the reply is handled. It does not wait for the
	 * outcome; each caller checks that.
	 */
	private LoginActivity signIn(String name, String password) throws Exception {
		AppTestSupport.backend();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("unLogin", 7);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_passwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		AppTestSupport.runRequestService(login);
		return login;
	}

	@Test
	public void aRegisteredUserSignsInAndGoesBackToTheMyTab() throws Exception {
		final LoginActivity login = signIn("test", "123456");
		AppTestSupport.waitForFinish(login);
		assertEquals(1, store.getInteger("userId"));
		assertEquals("test", store.getString("userName"));
		assertEquals("测试用户", store.getString("nickname"));
		// expire is kept in seconds, so it is scaled by 1000 before being compared with the clock
		// in milliseconds; only a login ending after now passes.
		assertTrue(store.getInteger("expire") * 1000L > System.currentTimeMillis());
		Map<String, Object> live = AppTestSupport.backend().store().map("logins");
		// The stored token must match the token of at least one entry in the backend's logins map,
		// that is, a session the server still holds.
		boolean tokenIsLive = false;
		for (Object l : live.values()) {
			tokenIsLive |= store.getString("token").equals(((Map<?, ?>) l).get("token"));
		}
		assertTrue(tokenIsLive);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The string extra my set to my tells HomeActivity to open the My tab.
		assertEquals("my", next.getStringExtra("my"));
	}

	@Test
	public void aSignedInUserIsKeptWhenTheProgramStartsAgain() throws Exception {
		// The host's web view loads no page: the test gives it the PHP session cookie that its load of the gateway brings.
		String session = AppTestSupport.backend().store().newSession();
		CookieManager.getInstance().setCookie("http://m.shop.example/api/app/gateway.php", "PHPSESSID=" + session);
		// The first Welcome must start some activity within 10000; then lisi signs in, and a
		// second Welcome must restore that login.
		AppTestSupport.nextStarted(Robolectric.buildActivity(Welcome.class).setup().get(), 10000);
		AppTestSupport.waitForFinish(signIn("lisi", "654321"));
		Welcome again = Robolectric.buildActivity(Welcome.class).setup().get();
		// stateKey is only set once the restarted program has checked the login; it keys the
		// backend's logins entry, whose token must equal the stored one.
		AppTestSupport.waitFor("the login state", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return store.getString("stateKey") != null;
			}
		});
		assertEquals(2, store.getInteger("userId"));
		assertEquals("lisi", store.getString("userName"));
		Map<?, ?> login = (Map<?, ?>) AppTestSupport.backend().store().map("logins").get(store.getString("stateKey"));
		assertEquals(store.getString("token"), login.get("token"));
		// After restoring the login, the second Welcome must still move on to another activity.
		AppTestSupport.nextStarted(again, 10000);
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		final LoginActivity login = signIn("test", "wrong");
		AppTestSupport.waitFor("the refusal", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// The refusal comes as a toast and nothing is stored: userId reads 0, token is null and
		// the form stays open.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, store.getInteger("userId"));
		assertNull(store.getString("token"));
		assertTrue(!login.isFinishing());
	}

	@Test
	public void signingOutEndsTheSessionAndClearsTheUser() throws Exception {
		Map<String, Object> session = AppTestSupport.backend().store()
				.login(AppTestSupport.backend().store().user("test"));
		// Store a live backend session for test as the app's user, so the account screen opens as
		// signed in.
		store.setInteger("userId", 1);
		store.setString("userName", "test");
		store.setString("token", (String) session.get("token"));
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(R.id.exitLoginBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// This dialog's negative button confirms the sign-out. Idling the main looper lets its
		// result be applied before the checks.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(store.getString("token"));
		assertEquals(0, store.getInteger("userId"));
		// The session's stateKey must be gone from the backend's logins, so the server session
		// ended too, and the user is sent to LoginActivity.
		assertTrue(!AppTestSupport.backend().store().map("logins").containsKey(session.get("stateKey")));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openingTheMyTabWithALoginTheServerNoLongerKnowsSignsTheUserOut() throws Exception {
		AppTestSupport.backend();
		store.setInteger("userId", 1);
		store.setString("userName", "test");
		// The backend knows no login with this token, yet expire is an hour ahead, so a purely
		// local check would still count the user as signed in.
		store.setString("token", "stale");
		store.setInteger("expire", (int) (System.currentTimeMillis() / 1000) + 3600);
		final ClassifiedActivity screen = Robolectric.buildActivity(ClassifiedActivity.class).setup().get();
		// channel4 opens the My tab, which starts MyAccountActivity at once. The server check then
		// clears the stored user, shows the expiry toast and starts LoginActivity.
		screen.findViewById(R.id.channel4).performClick();
		assertEquals(MyAccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		AppTestSupport.waitFor("the login check", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return store.getString("token") == null;
			}
		});
		assertEquals(0, store.getInteger("userId"));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
