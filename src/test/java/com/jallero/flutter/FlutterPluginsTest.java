/*
 * Checks each plug-in's answers over its channel. A fresh activity and map view are attached
 * before every test, and each test drives the plug-ins only through FlutterHost.call, reading the
 * reply's value, error code or not-implemented state.
 */
package com.jallero.flutter;

import static com.jallero.flutter.FlutterHost.args;
import static com.jallero.flutter.FlutterHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.openmidas.api.OpenMidasPayAPI;
import com.tencent.tencent_flutter_map.TMapPlatformView;
import com.tencent.tencentmap.mapsdk.maps.MapView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlutterPluginsTest {

	private TMapPlatformView map;

	@Before
	public void attach() {
		map = FlutterHost.attach(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void deviceInfoGivesTheDeviceIdAfterInit() {
		assertTrue(call("tencent_flutter_device_info", "init", args("androidAppKey", "k", "version", "1.0", "model", "m")).isSuccess());
		Object id = call("tencent_flutter_device_info", "getQIMEI", null).getValue();
		// getQIMEI is asked only after a successful init, and its value must be a 36-character
		// string.
		assertEquals(36, String.valueOf(id).length());
	}

	@Test
	public void aSingleLocationIsTheSetPosition() {
		// The location answer must equal these properties; they are cleared in finally so no other
		// test sees them.
		System.setProperty("stub.latitude", "30.25");
		System.setProperty("stub.longitude", "120.16");
		try {
			Map<?, ?> where = (Map<?, ?>) call("tencent_flutter_location", "startSingleLocation", null).getValue();
			assertEquals(0, where.get("errorCode"));
			assertEquals(30.25, (Double) where.get("latitude"), 1e-9);
		} finally {
			System.clearProperty("stub.latitude");
			System.clearProperty("stub.longitude");
		}
	}

	@Test
	public void payingAnswersUnpaidAndAnEmptyOrderIsRefused() {
		// The pay result for the test is set to null first; paying must then answer with a
		// non-zero resultCode, while an empty payInfo comes back as an error.
		OpenMidasPayAPI.setResultForTest(null);
		call("pay", "initialize", args("appId", "1450000000", "userId", "u1", "evn", "test"));
		Map<?, ?> paid = (Map<?, ?>) call("pay", "pay", args("payInfo", "order=1001")).getValue();
		assertTrue(((Number) paid.get("resultCode")).intValue() != 0);
		assertEquals("参数异常", call("pay", "pay", args("payInfo", "")).getErrorCode());
	}

	@Test
	public void theMapAddsAndClearsMarkersAndUnknownCallsAreNotImplemented() {
		call("tencent_flutter_map", "addMarks", args("coordinates", Arrays.asList(args("latitude", 31.23, "longitude", 121.47),
				args("latitude", 31.30, "longitude", 121.51))));
		// Markers are counted on the MapView behind the platform view from attach, so the two
		// coordinates must yield exactly two.
		MapView view = (MapView) map.getView();
		assertEquals(2, view.getMap().getMarkers().size());
		call("tencent_flutter_map", "clearMarks", null);
		assertEquals(0, view.getMap().getMarkers().size());
		assertTrue(call("tencent_flutter_map", "rotate", null).isNotImplemented());
		assertTrue(call("pay", "refund", null).isNotImplemented());
	}
}
