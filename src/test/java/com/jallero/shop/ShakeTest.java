package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.jallero.backend.Store;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.IntegralMallActivity;
import com.jallero.shop.activitys.ShakeClaimActivity;
import com.jallero.shop.activitys.ShakeGoodsActivity;
import com.jallero.trade.ShakeHistory;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

	private final StoreHelper store = new StoreHelper(RuntimeEnvironment.getApplication());
	private final Store server = AppTestSupport.backend().store();

	private void signIn(String userName) {
		AppTestSupport.newProcess();
		Map<String, Object> login = server.login(server.user(userName));
		store.setInteger("userId", (Integer) login.get("userId"));
		store.setString("userName", userName);
		store.setString("token", (String) login.get("token"));
		store.setInteger("expire", (Integer) login.get("expire"));
	}

	private static void waitForToast(final String text) throws Exception {
		AppTestSupport.waitFor(text, 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aShakeWinsPointsThatAreClaimedOnce() throws Exception {
		Map<String, Object> user = server.addUser("shaker", "123456");
		signIn("shaker");
		// only the points prize is left in stock
		for (Map<String, Object> prize : server.list("shakePrizes")) {
			if (!"SHAKE_PONITS".equals(prize.get("type"))) {
				prize.put("stock", 0);
			}
		}
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		ShakeGoodsActivity shake = Robolectric.buildActivity(ShakeGoodsActivity.class).setup().get();
		// a hard shake: 25 m/s² along z
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 0f, 25f }).build());
		AppTestSupport.runRequestService(shake);
		AppTestSupport.waitFor("the prize", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new ShakeHistory(RuntimeEnvironment.getApplication()).getShake().length > 0;
			}
		});
		shake.findViewById(R.id.shake_goods_things_claim).performClick();
		Intent claimIntent = shadowOf(shake).getNextStartedActivity();
		assertEquals(ShakeClaimActivity.class.getName(), claimIntent.getComponent().getClassName());
		int points = ((Number) user.get("integral")).intValue();
		ShakeClaimActivity claim = AppTestSupport.launch(claimIntent);
		claim.findViewById(R.id.shake_claim_claimbtn).performClick();
		AppTestSupport.runRequestService(claim);
		waitForToast("领取成功");
		assertEquals(points + 50, ((Number) user.get("integral")).intValue());
		// the prize is marked claimed on the phone: a second visit offers no claim
		ShakeClaimActivity again = AppTestSupport.launch(claimIntent);
		assertEquals("已认领", ((TextView) again.findViewById(R.id.shake_claim_claimbtn)).getText().toString().trim());
		again.findViewById(R.id.shake_claim_claimbtn).performClick();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertEquals(points + 50, ((Number) user.get("integral")).intValue());
	}

	@Test
	public void thePointsMallListsGoodsForPoints() throws Exception {
		signIn("test");
		IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		AppTestSupport.runRequestService(mall);
		final AbsListView list = (AbsListView) mall.findViewById(R.id.integral_mallproducts_list_item);
		int forPoints = 0;
		for (Map<String, Object> g : server.list("goods")) {
			forPoints += g.containsKey("needPoints") ? 1 : 0;
		}
		final int expected = forPoints;
		AppTestSupport.waitFor("the goods for points", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= expected;
			}
		});
	}
}
