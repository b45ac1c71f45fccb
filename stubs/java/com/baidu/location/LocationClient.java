// Stand-in for Baidu location: reports the position from location.properties (or -Dstub.latitude/-Dstub.longitude) on the main looper until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	private static final Properties CONF = new Properties();
	static {
		try {
			InputStream in = LocationClient.class.getResourceAsStream("location.properties");
			if (in != null) {
				CONF.load(in);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			// The radius is always 30 here, while Baidu's fix reports its own accuracy radius.
			BDLocation location = new BDLocation(setting("latitude"), setting("longitude"), 30f);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() > 0) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private static double setting(String key) {
		return Double.parseDouble(System.getProperty("stub." + key, CONF.getProperty(key, "0")));
	}
}
