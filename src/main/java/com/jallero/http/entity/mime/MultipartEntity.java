/*
 * Exposes Apache httpmime's MultipartEntity under the app's own package, unchanged.
 */
package com.jallero.http.entity.mime;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity() {
		super();
	}
}
