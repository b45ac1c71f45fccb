/*
 * Reads the channel name from the app's own manifest meta-data; every failure path, from absent
 * meta-data to an unknown package name, gives null rather than an exception.
 */
package app.deviceinfo;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The distribution channel the app was built for, as reported to analytics. */
public final class ChannelHelper {
	/** The manifest's application meta-data that names the channel. */
	private static final String META_KEY = "CHANNEL";

	private ChannelHelper() {
	}

	/** The channel from the manifest's CHANNEL meta-data (a number is given as its text); null when there is none. */
	@SuppressWarnings("deprecation") // Bundle.get: the value may be a string or a number
	public static String getChannelId(Application application) {
		try {
			ApplicationInfo info = application.getPackageManager()
					.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all, so it is checked
			// before the lookup.
			Object channel = info.metaData == null ? null : info.metaData.get(META_KEY);
			// A numeric value such as 1002 arrives as an Integer and comes back as "1002".
			return channel == null ? null : String.valueOf(channel);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
