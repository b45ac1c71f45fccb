// Stand-in for Umeng share: an image to share, from a bitmap or a URL.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	private final Object image;

	public UMImage(Context context, Bitmap bitmap) {
		image = bitmap;
	}

	public UMImage(Context context, String url) {
		image = url;
	}

	@Override
	public String toString() {
		return String.valueOf(image);
	}
}
