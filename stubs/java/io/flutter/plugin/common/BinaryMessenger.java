// Stand-in for Flutter's messenger: carries method calls in-process, by channel name, with no codec (see LocalMessenger).
package io.flutter.plugin.common;

public interface BinaryMessenger {
	/** Sets the handler for calls on the named channel; null removes it. */
	void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
