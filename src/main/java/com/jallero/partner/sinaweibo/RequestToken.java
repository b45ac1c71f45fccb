/*
 * A Token built directly from a server response string.
 */
package com.jallero.partner.sinaweibo;

public class RequestToken extends Token {
	public RequestToken(final String response) {
		super(response);
	}

}
