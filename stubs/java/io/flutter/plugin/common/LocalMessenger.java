// Stand-in for the Flutter engine's messenger (the host's part): keeps each channel's handler by name and hands it calls in-process.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * How a host or test drives a plug-in:
 * <pre>
 * LocalMessenger messenger = new LocalMessenger();
 * plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(application, messenger));
 * LocalMessenger.Reply reply = messenger.send("pay", "initialize", argumentMap);
 * // an asynchronous answer arrives later (run the main looper), then reply.isDone()
 * </pre>
 * The handler runs on the caller's thread; an exception it throws reaches the caller. A call on a
 * channel with no handler is answered notImplemented.
 */
public class LocalMessenger implements BinaryMessenger {
	private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<String, MethodChannel.MethodCallHandler>();

	@Override
	public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
		if (handler == null) {
			handlers.remove(channel);
		} else {
			handlers.put(channel, handler);
		}
	}

	/** The handler now set on the channel, or null. */
	public synchronized MethodChannel.MethodCallHandler handler(String channel) {
		return handlers.get(channel);
	}

	public void send(String channel, MethodCall call, MethodChannel.Result result) {
		MethodChannel.MethodCallHandler handler = handler(channel);
		if (handler == null) {
			result.notImplemented();
		} else {
			// Unlike Flutter, which hands incoming calls to the handler on the platform thread,
			// this calls it directly, so a Reply may already be done when send returns.
			handler.onMethodCall(call, result);
		}
	}

	public Reply send(String channel, String method, Object arguments) {
		Reply reply = new Reply();
		send(channel, new MethodCall(method, arguments), reply);
		return reply;
	}

	/** Keeps the one answer a call gets; a second answer is refused. */
	public static class Reply implements MethodChannel.Result {
		private boolean done, success, notImplemented;
		private Object value;
		private String errorCode, errorMessage;
		private Object errorDetails;

		@Override
		public synchronized void success(Object result) {
			answer();
			success = true;
			value = result;
		}

		@Override
		public synchronized void error(String code, String message, Object details) {
			answer();
			errorCode = code;
			errorMessage = message;
			errorDetails = details;
		}

		@Override
		public synchronized void notImplemented() {
			answer();
			notImplemented = true;
		}

		private void answer() {
			if (done) {
				throw new IllegalStateException("reply already given");
			}
			done = true;
		}

		public synchronized boolean isDone() {
			return done;
		}

		public synchronized boolean isSuccess() {
			return success;
		}

		public synchronized boolean isNotImplemented() {
			return notImplemented;
		}

		/** The success value. */
		public synchronized Object getValue() {
			return value;
		}

		/** The error code, or null when the answer was no error. */
		public synchronized String getErrorCode() {
			return errorCode;
		}

		public synchronized String getErrorMessage() {
			return errorMessage;
		}

		public synchronized Object getErrorDetails() {
			return errorDetails;
		}

		@Override
		public synchronized String toString() {
			if (!done) {
				return "pending";
			}
			if (success) {
				return "success " + value;
			}
			return notImplemented ? "notImplemented" : "error " + errorCode + ": " + errorMessage;
		}
	}
}
