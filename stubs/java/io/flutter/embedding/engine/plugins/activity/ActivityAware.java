// Stand-in for the Flutter engine's plug-in API: a plug-in that the host tells about the activity it runs in.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
	void onAttachedToActivity(ActivityPluginBinding binding);

	void onDetachedFromActivityForConfigChanges();

	void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

	void onDetachedFromActivity();
}
