/*
 * Stands in for the engine under Robolectric. attach gives three plug-ins a binding on the shared
 * in-process messenger, hands the activity to those that are activity-aware, and builds the map
 * view. call sends one method call on a channel and pumps the main looper until the reply arrives,
 * and run walks a fixed script printing each reply. FlutterPluginsTest reuses attach, call and
 * args.
 */
package com.jallero.flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tencent.flutter_pay.PayPlugin;
import com.tencent.tencent_flutter_map.TMapPlatformView;

import app.deviceinfo.DeviceInfoPlugin;
import app.location.LocationPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.LocalMessenger;
import plugin.lifecycle.support.LifecycleProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Flutter host's part, and no more (see README): attaches each plug-in as the engine would, sends it
 * method calls over its channel and prints the replies. Not a test: run it with -Dtest=FlutterHost.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHost {

	/**
	 * Shared by every attach and call, FlutterPluginsTest's included, so plug-ins and callers meet
	 * on this one messenger.
	 */
	static final LocalMessenger MESSENGER = new LocalMessenger();

	/** Attaches the plug-ins to an engine whose activity is the given one, and creates the map view. */
	static TMapPlatformView attach(Activity activity) {
		Application app = RuntimeEnvironment.getApplication();
		for (FlutterPlugin plugin : new FlutterPlugin[] { new DeviceInfoPlugin(), new LocationPlugin(), new PayPlugin() }) {
			plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, MESSENGER));
			if (plugin instanceof io.flutter.embedding.engine.plugins.activity.ActivityAware) {
				((io.flutter.embedding.engine.plugins.activity.ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding(activity));
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mapType", 1000);
		return new TMapPlatformView(activity, MESSENGER, new LifecycleProvider() {
			@Override
			public androidx.lifecycle.Lifecycle getLifecycle() {
				return null;
			}
		}, params);
	}

	/** Sends the call and runs the main looper until the plug-in has answered. */
	static LocalMessenger.Reply call(String channel, String method, Object arguments) {
		LocalMessenger.Reply reply = MESSENGER.send(channel, method, arguments);
		// Up to 500 passes of idling the looper and sleeping 10 ms, about five seconds; the reply
		// comes back even if not done, so callers must check it.
		for (int i = 0; i < 500 && !reply.isDone(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag; later sleeps then throw at once, so the remaining
				// passes only idle the looper.
				Thread.currentThread().interrupt();
			}
		}
		return reply;
	}

	static Map<String, Object> args(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		// Reads alternating key and value: args("a", 1) gives {a=1}; an odd count throws
		// ArrayIndexOutOfBoundsException and a non-String key ClassCastException.
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void run() {
		attach(Robolectric.buildActivity(Activity.class).setup().get());
		Object[][] calls = {
				{ "tencent_flutter_device_info", "init", args("androidAppKey", "0AND0000000000", "version", "1.0", "model", "host") },
				{ "tencent_flutter_device_info", "getQIMEI", null },
				{ "tencent_flutter_location", "startSingleLocation", null },
				{ "pay", "initialize", args("appId", "1450000000", "userId", "u1", "evn", "test") },
				{ "pay", "pay", args("payInfo", "order=1001", "appMetadata", "m") },
				{ "tencent_flutter_map", "addMarks", args("coordinates", Arrays.asList(args("latitude", 31.23, "longitude", 121.47))) },
				{ "tencent_flutter_map", "clearMarks", null },
				{ "pay", "refund", null } };
		for (Object[] c : calls) {
			System.out.println(c[0] + "." + c[1] + " -> " + call((String) c[0], (String) c[1], c[2]));
		}
	}
}
