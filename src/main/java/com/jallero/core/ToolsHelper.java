/*
 * Hashes text with MD5; SessionUtil uses it to derive session ids.
 */
package com.jallero.core;

import java.security.MessageDigest;

public class ToolsHelper {

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned, so -1 prints as "ff" rather than a
				// sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
