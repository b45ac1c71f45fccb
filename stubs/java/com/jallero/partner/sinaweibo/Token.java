// Stand-in for the old Sina Weibo client: a sign-in token made from the service's reply text.
package com.jallero.partner.sinaweibo;

public class Token {
	public Token(String response) {}
}
