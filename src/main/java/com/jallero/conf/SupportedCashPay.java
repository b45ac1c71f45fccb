/*
 * Builds a new one-entry map on each call, mapping payment id 1 to the cash-on-delivery label.
 */
package com.jallero.conf;

import java.util.HashMap;

/**
 * Payments made on delivery: payment id to name.
 */
public class SupportedCashPay {

	public static HashMap<Integer, String> getSupportedCashPayments() {
		HashMap<Integer, String> payments = new HashMap<Integer, String>();
		payments.put(1, "货到付款");
		return payments;
	}
}
