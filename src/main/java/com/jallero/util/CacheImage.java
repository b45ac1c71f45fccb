/*
 * Caches remote images on external storage, naming each file by the MD5 of its URL. getBitmap
 * looks for that file, downloads it through cacheImage if it is absent, then decodes it from disk.
 * getBitmapByNetwork decodes straight from the connection and bypasses the cache. Every path is
 * built from the static CACHE_DIR.
 */
package com.jallero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jallero.core.ToolsHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CacheImage {

	/**
	 * 图片缓存时间
	 */
	public static final int CACHE_TIME = 60 * 60 * 24 * 30; // 30天

	/**
	 * 图片缓存目录
	 */
	public static String CACHE_DIR = Environment.getExternalStorageDirectory()
			.toString() + "/.jallero/cache/images/";

	/**
	 * 退出时删除缓存目录
	 */
	public static void flushAll() {

		// Deletion is only scheduled for when the JVM exits; nothing is removed when this runs.
		File cache = new File(CACHE_DIR);

		if (cache.exists()) {
			cache.deleteOnExit();
		}

	}

	/**
	 * 图片是否已缓存到了本地
	 */
	public static boolean isCached(String file) {

		// The argument is a name inside CACHE_DIR, so callers pass the MD5 name, not the URL.
		File image = new File(CACHE_DIR + file);

		return image.exists();

	}

	/**
	 * 远程图片未缓存情况下，缓存图片
	 */
	public static void cacheImage(String url) throws IOException {

		URL imgUrl = new URL(url);

		String md5 = ToolsHelper.md5(url);

		File dir = new File(CACHE_DIR);

		if (!dir.exists()) {
			if (dir.mkdirs() == false) {
				dir.isDirectory();
			}
		}

		// This is the same MD5 name that getBitmap later decodes.
		File img = new File(CACHE_DIR, md5);

		// 写文件逻辑，如果图片文件不存在则缓存；
		if (!img.exists()) {
			// The file exists from here on, so the catch deletes it when the download fails.
			FileOutputStream fos = new FileOutputStream(img);
			InputStream is = null;
			try {
				is = imgUrl.openConnection().getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				int b = 0;

				// Bytes are copied one at a time until read returns -1 at end of stream.
				while (true) {
					b = bis.read();
					if (b == -1) {
						break;
					}
					fos.write(b);
				}

				// 写入成功，关闭流;
				fos.flush();
				fos.close();
				is.close();
				bis.close();
			} catch (IOException e) {
				// 读取失败：关闭流并删除写了一半的文件，否则以后会被当作已缓存
				fos.close();
				if (is != null) {
					is.close();
				}
				img.delete();
				throw e;
			}
		}
	}

	/**
	 * 获取图片。如果已缓存，直接读取本地文件。否则先缓存，然后返回bitmap
	 */
	public static Bitmap getBitmap(String url) throws IOException {

		// 与cacheImage写入的文件名一致
		String md5 = ToolsHelper.md5(url);

		if (CacheImage.isCached(md5)) {
			// 已缓存
			} else {
			// 未缓存，先缓存
			CacheImage.cacheImage(url);

		}

		// 读取缓存文件
		Bitmap img = BitmapFactory.decodeFile(CACHE_DIR + md5);
		// BitmapFactory returns null when the file cannot be decoded.
		return img;

	}
	
	/**
	 * 通过网络获取(未缓存)
	 */
	public static Bitmap getBitmapByNetwork(String url) throws IOException {

		URL imgUrl = new URL(url);

		InputStream is = imgUrl.openConnection().getInputStream();

		Bitmap img = BitmapFactory.decodeStream(is);
		return img;

	}

}
