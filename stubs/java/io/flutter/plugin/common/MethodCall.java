// Stand-in for Flutter's method call: a method name and its arguments, read by key when they are a map.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
	public final String method;
	public final Object arguments;

	public MethodCall(String method, Object arguments) {
		this.method = method;
		this.arguments = arguments;
	}

	/** The value under key when the arguments are a map; null when there are no arguments. */
	@SuppressWarnings("unchecked")
	public <T> T argument(String key) {
		if (arguments == null) {
			return null;
		}
		if (arguments instanceof Map) {
			return (T) ((Map<?, ?>) arguments).get(key);
		}
		// Flutter also reads keys from a JSONObject argument; this stub throws for one.
		throw new ClassCastException("arguments of " + method + " are not a map: " + arguments.getClass().getName());
	}
}
