// Stand-in for Flutter's platform view: an Android view that a Flutter screen embeds.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
	View getView();

	void dispose();

	default void onFlutterViewAttached(View flutterView) {}

	default void onFlutterViewDetached() {}

	default void onInputConnectionLocked() {}

	default void onInputConnectionUnlocked() {}
}
