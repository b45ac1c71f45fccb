/*
 * Returns the online payment options as an ordered id-to-label map, built fresh on each call.
 */
package com.jallero.conf;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Payments made online: payment id to name, in the order the pickers list them (net bank first,
 * then Alipay).
 */
public class SupportedOnlinePay {

	public static HashMap<Integer, String> getSupportedOnlinePayments() {
		// LinkedHashMap keeps insertion order, so iteration yields 141 before 5.
		HashMap<Integer, String> payments = new LinkedHashMap<Integer, String>();
		payments.put(141, "网上银行");
		payments.put(5, "支付宝");
		return payments;
	}
}
