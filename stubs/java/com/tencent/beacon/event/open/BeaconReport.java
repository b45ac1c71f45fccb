// Stand-in for Tencent Beacon analytics: sends nothing; start() computes the Qimei device id from the Android id (or the build) and tells the waiting listeners on the main looper.
package com.tencent.beacon.event.open;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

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
	private boolean logAble, strictMode;
	private String imei, imsi, androidId, mac, wifiMacAddress, wifiSSID, channelId, appVersion, appKey;
	private BeaconConfig config;

	private BeaconReport() {}

	public static BeaconReport getInstance() {
		return INSTANCE;
	}

	public void setLogAble(boolean logAble) {
		this.logAble = logAble;
	}

	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setAndroidID(String androidId) {
		this.androidId = androidId;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setWifiMacAddress(String wifiMacAddress) {
		this.wifiMacAddress = wifiMacAddress;
	}

	public void setWifiSSID(String wifiSSID) {
		this.wifiSSID = wifiSSID;
	}

	public void setChannelID(String channelId) {
		this.channelId = channelId;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void start(Context context, String appKey, BeaconConfig config) {
		List<IAsyncQimeiListener> toTell;
		final Qimei id;
		synchronized (this) {
			this.appKey = appKey;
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
		if (isEmpty(source) && config != null) {
			source = config.androidId;
		}
		if (isEmpty(source)) {
			source = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		source = isEmpty(source) ? "build:" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT : "android_id:" + source;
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

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
