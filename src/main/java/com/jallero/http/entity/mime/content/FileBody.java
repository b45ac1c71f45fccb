/*
 * Subclasses httpmime's FileBody and passes the file straight to its constructor.
 */
package com.jallero.http.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
