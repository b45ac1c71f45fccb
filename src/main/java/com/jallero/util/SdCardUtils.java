/*
 * Owns a hidden pictures directory on external storage: getPicturePath creates it on demand and
 * clearAllCache empties it.
 */
package com.jallero.util;

import android.os.Environment;

import java.io.File;

public class SdCardUtils {

	/**
	 * Built once when the class loads, from the storage directory at that moment.
	 */
	private static final String PICTURE_DIR = Environment.getExternalStorageDirectory() + "/.jallero/pictures/";

	/**
	 * 图片保存目录，以"/"结尾，不存在时创建
	 */
	public static String getPicturePath() {
		File dir = new File(PICTURE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return PICTURE_DIR;
	}

	/**
	 * 清除图片目录下的缓存文件
	 */
	public static void clearAllCache() {
		File[] files = new File(PICTURE_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
