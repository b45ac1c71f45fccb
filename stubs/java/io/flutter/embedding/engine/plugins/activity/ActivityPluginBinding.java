// Stand-in for the Flutter engine's plug-in API: the host's activity as handed to an ActivityAware plug-in.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Flutter's binding is an interface that also registers activity-result and permission listeners;
 * this class holds only the activity.
 */
public class ActivityPluginBinding {
	private final Activity activity;

	public ActivityPluginBinding(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public interface OnSaveInstanceStateListener {
		void onSaveInstanceState(Bundle bundle);

		void onRestoreInstanceState(Bundle bundle);
	}
}
