// Stand-in for Tencent Beacon analytics: sends nothing, so the reported values are not kept; start() computes the Qimei device id from the Android id (or the build) and tells the waiting listeners on the main looper.
package com.tencent.beacon.event.open;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.beacon.qimei.IAsyncQimeiListener;
import com.tencent.beacon.qimei.Qimei;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class BeaconReport {
	private static final BeaconReport INSTANCE = new BeaconReport();

	private final List<IAsyncQimeiListener> waiting = new ArrayList<IAsyncQimeiListener>();
	private Qimei qimei;
	private String androidId;
	private BeaconConfig config;

	private BeaconReport() {}

	public static BeaconReport getInstance() {
		return INSTANCE;
	}

	/**
	 * This does nothing here, while Beacon turns its log output on or off with it.
	 */
	public void setLogAble(boolean logAble) {
	}

	public void setStrictMode(boolean strictMode) {
	}

	public void setImei(String imei) {
	}

	public void setImsi(String imsi) {
	}

	public void setAndroidID(String androidId) {
		this.androidId = androidId;
	}

	public void setMac(String mac) {
	}

	public void setWifiMacAddress(String wifiMacAddress) {
	}

	public void setWifiSSID(String wifiSSID) {
	}

	public void setChannelID(String channelId) {
	}

	public void setAppVersion(String appVersion) {
	}

	/**
	 * The app key is ignored here, while Beacon uses it to name the app it reports for.
	 */
	public void start(Context context, String appKey, BeaconConfig config) {
		List<IAsyncQimeiListener> toTell;
		final Qimei id;
		synchronized (this) {
			this.config = config;
			if (qimei == null) {
				qimei = new Qimei(deviceId(context));
			}
			id = qimei;
			toTell = new ArrayList<IAsyncQimeiListener>(waiting);
			waiting.clear();
		}
		for (IAsyncQimeiListener listener : toTell) {
			tell(listener, id);
		}
	}

	/** The device id, or null before start(). */
	public synchronized Qimei getQimei() {
		return qimei;
	}

	/** Tells the listener on the main looper, at once when start() has run, else when it runs. */
	public void getQimei(IAsyncQimeiListener listener) {
		Qimei id;
		synchronized (this) {
			id = qimei;
			if (id == null) {
				waiting.add(listener);
				return;
			}
		}
		tell(listener, id);
	}

	private static void tell(final IAsyncQimeiListener listener, final Qimei id) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onQimeiDispatch(id);
			}
		});
	}

	/** 36 hex digits hashed from the Android id (the one set, the config's, or the system's), or from the build when there is none. */
	private String deviceId(Context context) {
		String source = androidId;
		if (TextUtils.isEmpty(source) && config != null) {
			source = config.androidId;
		}
		if (TextUtils.isEmpty(source)) {
			source = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		source = TextUtils.isEmpty(source) ? "build:" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT : "android_id:" + source;
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.substring(0, 36);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
