/*
 * Subclasses httpmime's StringBody; both constructors forward unchanged, and the second lets
 * callers choose the charset. Both may throw UnsupportedEncodingException from the parent.
 */
package com.jallero.http.entity.mime.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@SuppressWarnings("deprecation")
public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text) throws UnsupportedEncodingException {
		super(text);
	}

	public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
		super(text, charset);
	}
}
