/*
 * Pulls resultStatus and result out of the raw result string once, in the constructor; a null
 * string leaves both null.
 */
package com.jallero.alipay;

/**
 * Alipay's pay result: resultStatus={...};result={...};memo={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = valueOf(rawResult, "resultStatus");
		result = valueOf(rawResult, "result");
	}

	private static String valueOf(String raw, String key) {
		String prefix = key + "={";
		// An absent key makes indexOf return -1, so start becomes 0 and the check below returns
		// null.
		int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix) + 1;
		if (!raw.startsWith(prefix, start)) {
			return null;
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			// The last field has no "};" after it, so its closing brace ends the value; "{}"
			// yields an empty string, not null.
			end = raw.lastIndexOf('}');
		}
		return end < start ? null : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
