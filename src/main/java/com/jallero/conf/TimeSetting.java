/*
 * Keeps process-wide connection and operation timeouts that only grow, through changeTimeout;
 * nothing here lowers them.
 */
package com.jallero.conf;

/**
 * Network timeouts in ms. A timed out or broken connection lengthens them for the next try.
 */
public class TimeSetting {

	private static final int MAX_CONNECTION_TIMEOUT = 30000;

	private static int connectionTimeout = 5000;
	private static int operateTimeout = 10000;

	public static int getConnectionTimeout() {
		return connectionTimeout;
	}

	public static int getOperateTimeout() {
		return operateTimeout;
	}

	public static synchronized void changeTimeout() {
		// Each call adds 5000 ms and 10000 ms until the connection timeout reaches 30000, so five
		// calls take the pair from 5000/10000 to 30000/60000.
		if (connectionTimeout < MAX_CONNECTION_TIMEOUT) {
			connectionTimeout += 5000;
			operateTimeout += 10000;
		}
	}
}
