/*
 * Re-encodes a bitmap as JPEG at falling quality until the data fits a size in KB, then decodes
 * that data into a new bitmap of the same pixel size.
 */
package com.jallero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 质量压缩图片：降低JPEG质量，直到压缩后的大小不超过给定的KB数。
 */
public class QualityCompressBitmap {

	/**
	 * 按质量压缩图片
	 * 
	 * @param image
	 *            原图，为null时返回null（例如网络图片没有取到）
	 * @param maxSize
	 *            压缩后的最大大小，单位KB（调用处用50和500）
	 * @return 从压缩后的JPEG数据解出的图片
	 */
	public static Bitmap compressBitmap(Bitmap image, float maxSize) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Example: 120 KB at quality 100 with maxSize 50 retries at 90, 80 and so on, stopping at
		// the first quality whose output is at most 50 KB.
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Each pass lowers the quality by 10. Quality 10 is the floor: a picture still larger
		// than maxSize there is returned at that quality.
		while (baos.size() / 1024f > maxSize && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
