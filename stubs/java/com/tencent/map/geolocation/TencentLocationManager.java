// Stand-in for Tencent location: a single request reports, on the given looper, the position from com/baidu/location/location.properties (or -Dstub.latitude/-Dstub.longitude).
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TencentLocationManager {
	public static final int COORDINATE_TYPE_GCJ02 = 1;

	/** requestSingleFreshLocation's answer when there is no listener to report to. */
	private static final int NO_LISTENER = 1;
	/** The fix's error code when the setting gives no position. */
	private static final int NO_POSITION = 404;

	// The same setting as the Baidu location stand-in.
	private static final Properties CONF = new Properties();
	static {
		try {
			InputStream in = TencentLocationManager.class.getResourceAsStream("/com/baidu/location/location.properties");
			if (in != null) {
				CONF.load(in);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static TencentLocationManager instance;

	private int coordinateType = COORDINATE_TYPE_GCJ02;

	private TencentLocationManager() {}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager();
		}
		return instance;
	}

	/** Kept; the setting's position is reported as it is, whatever the type. */
	public void setCoordinateType(int type) {
		coordinateType = type;
	}

	/** Reports one fix to the listener on the looper (the main looper when null); 0 when the request is taken. */
	public int requestSingleFreshLocation(TencentLocationRequest request, final TencentLocationListener listener, Looper looper) {
		if (listener == null) {
			return NO_LISTENER;
		}
		new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String latitude = setting("latitude"), longitude = setting("longitude");
				try {
					TencentLocation location = new TencentLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
					listener.onLocationChanged(location, TencentLocation.ERROR_OK, "OK");
				} catch (NumberFormatException | NullPointerException e) {
					listener.onLocationChanged(new TencentLocation(Double.NaN, Double.NaN), NO_POSITION,
							"no position set (latitude=" + latitude + ", longitude=" + longitude + ")");
				}
			}
		});
		return 0;
	}

	private static String setting(String key) {
		return System.getProperty("stub." + key, CONF.getProperty(key));
	}
}
