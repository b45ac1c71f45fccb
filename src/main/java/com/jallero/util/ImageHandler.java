/*
 * Loads images into ImageViews from three levels: an in-memory BitmapRes cache, then one file per
 * URL under cacheDir, then an HTTP download that is written to that file. bindImageView either
 * sets a cached bitmap at once or shows the loading placeholder and hands a LoadImageRunnable to a
 * worker, which later fills the view through updateUI on the UI thread. In PRIVATE_MEMORY_CACHE
 * mode the handler uses its own LruCache and thread pool. Otherwise it uses the application
 * object's cache and executor, so all shared-mode handlers see the same entries.
 */
package com.jallero.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jallero.conf.TimeSetting;
import com.jallero.core.ToolsHelper;
import com.jallero.shop.application.ShopApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImageHandler {
	private static final String tag = "ImageHandler";
	private Activity context;
	private static ImageHandler sharedImageHandler;
	private static ImageHandler localImageHandler;
	public static final int SHARED_MEMORY_CACHE = 1;
	public static final int PRIVATE_MEMORY_CACHE = 2;
	/**
	 * Holds at most 40 entries, because no sizeOf is overridden and LruCache counts each entry as
	 * 1. Only PRIVATE_MEMORY_CACHE mode writes to it, so in shared mode it stays empty.
	 */
	private LruCache<String, BitmapRes> imageCache;
	/**
	 * Either SHARED_MEMORY_CACHE or PRIVATE_MEMORY_CACHE. Any other value behaves as shared in
	 * getBitmap and LoadImageRunnable, but then nothing is evicted on OutOfMemoryError.
	 */
	private int cacheMode;
	private ExecutorService threadPool;
	/**
	 * Placeholders from the application: loading is shown while a load is pending, failed when a
	 * download returns null, and manual in no-picture mode until the view is tapped.
	 */
	private Bitmap loading;
	private Bitmap failed;
	private Bitmap manual;
	/**
	 * Static, so setCacheDir in any constructor replaces it for every instance. Names from
	 * getNameByURL are appended directly, so the path must end with a slash.
	 */
	private static String cacheDir = Environment.getExternalStorageDirectory()
			.toString() + "/jallero/cache/images/";

	/**
	 * Same as the two-argument constructor with SHARED_MEMORY_CACHE. The Activity's application
	 * must be a ShopApplication or the casts throw ClassCastException, and the cache directory is
	 * created when absent.
	 */
	public ImageHandler(Activity context) {

		this.imageCache = new LruCache<String, BitmapRes>(40);
		this.cacheMode = SHARED_MEMORY_CACHE;
		this.threadPool = Executors.newCachedThreadPool();
		this.context = context;
		setCacheDir();
		loading = ((ShopApplication) (this.context.getApplicationContext()))
				.getLoadingBitmap();
		failed = ((ShopApplication) (this.context.getApplicationContext()))
				.getLoadFaild();
		manual = ((ShopApplication) (this.context.getApplicationContext()))
				.getLoadManual();

		File cache = new File(cacheDir);
		if (!cache.exists()) {
			cache.mkdirs();
		}

	}

	public ImageHandler(Activity context, int cacheMode) {
		this.imageCache = new LruCache<String, BitmapRes>(40);
		this.cacheMode = cacheMode;
		this.threadPool = Executors.newCachedThreadPool();
		this.context = context;
		setCacheDir();
		loading = ((ShopApplication) (this.context.getApplicationContext()))
				.getLoadingBitmap();
		failed = ((ShopApplication) (this.context.getApplicationContext()))
				.getLoadFaild();
		manual = ((ShopApplication) (this.context.getApplicationContext()))
				.getLoadManual();

		File cache = new File(cacheDir);
		if (!cache.exists()) {
			cache.mkdirs();
		}

	}

	/**
	 * Lazily creates one shared-mode handler. Later calls ignore their argument, so updateUI keeps
	 * posting to the Activity passed on the first call.
	 */
	public static ImageHandler getsharedImageHandler(Activity context) {
		// 进程级别的 ImageHandler
		if (sharedImageHandler == null) {

			sharedImageHandler = new ImageHandler(context);
		}

		return sharedImageHandler;
	}

	/**
	 * Same lazy pattern for a single private-mode handler with its own cache and pool; it also
	 * keeps the first Activity it was given.
	 */
	public static ImageHandler getLocalImageHandler(Activity context) {
		// 使用私有内存缓存的 ImageHandler
		if (localImageHandler == null) {
			localImageHandler = new ImageHandler(context, PRIVATE_MEMORY_CACHE);
		}
		return localImageHandler;
	}

	/**
	 * Switches to the app's internal files directory when DeviceInfo reports no SD card; otherwise
	 * the external path set at class load stays.
	 */
	private void setCacheDir() {
		if (!DeviceInfo.hasSDCard()) {
			cacheDir = context.getFilesDir().getAbsolutePath() + "/jallero/";
		}
	}

	/**
	 * Hashes the URL plus a fixed suffix and keeps characters 8 to 23 of the result, giving a
	 * 16-character name. That name is both the memory-cache key and the cache file name.
	 */
	private String getNameByURL(String url) {
		String name = ToolsHelper.md5(url + "ad45e5e38ed781c79b5f2dc023acf9e8").substring(8,
				24);
		return name;
	}

	/**
	 * On a miss the loading placeholder is set now and the real image replaces it later from the
	 * worker. Any exception is printed and the view is left unchanged.
	 */
	public void bindImageView(String url, ImageView imageView) {
		try {
			imageView.setImageBitmap(getBitmap(url, imageView));
		} catch (Exception e) {

			System.out.println(e.getMessage());
		}

	}

	/**
	 * A cache hit returns the stored bitmap. A miss queues a LoadImageRunnable and returns the
	 * placeholder, and every call for an uncached URL queues its own load, since pending loads are
	 * not recorded.
	 */
	private Bitmap getBitmap(String url, ImageView imageView) {
		String name = getNameByURL(url);
		BitmapRes bitmapRes;
		if (this.cacheMode == PRIVATE_MEMORY_CACHE) {
			bitmapRes = this.imageCache.get(name);
		} else {
			bitmapRes = ((ShopApplication) this.context
					.getApplicationContext()).getImageCache(name);
		}
		Bitmap bitmapRes1;
		if (bitmapRes != null) {

			return bitmapRes.getBitmapRes();
		} else {
			LoadImageRunnable loadImageRunnable = new LoadImageRunnable(url,
					imageView);
			if (this.cacheMode == PRIVATE_MEMORY_CACHE) {

				this.threadPool.execute(loadImageRunnable);
			} else {
				((ShopApplication) (this.context.getApplicationContext()))
						.executeRunnable(loadImageRunnable);
			}

			bitmapRes1 = loading;
		}
		return bitmapRes1;
	}

	/**
	 * Returns null when the file is absent, cannot be opened or decoded, or decoding runs out of
	 * memory; LoadImageRunnable then takes the network path. On OutOfMemoryError the current
	 * mode's memory cache is emptied so later decodes have room.
	 */
	private Bitmap getBitmapByLocalFile(String file) {

		File cacheFile = new File(cacheDir + file);
		if (cacheFile.exists()) {
			try {
				Lock lock = new ReentrantLock();
				lock.lock();

				Bitmap bitmap = decodeFile(cacheFile);

				lock.unlock();

				return bitmap;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				Log.e(tag, "get memory out err when get local file  image");

				if (this.cacheMode == PRIVATE_MEMORY_CACHE) {
					// clear
					this.imageCache.evictAll();
				} else if (this.cacheMode == SHARED_MEMORY_CACHE) {
					((ShopApplication) ShopApplication
							.getApplicationInstance()).clearAllImageCache();
				}
			}
		}
		return null;
	}

	/**
	 * The stream is closed in every case. BitmapFactory returns null for data it cannot decode, so
	 * a corrupt cache file yields null rather than an exception.
	 */
	private Bitmap decodeFile(File file) throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(fis);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads into the cache file and then decodes that file, making up to three attempts.
	 * Returns null for a null URL, after three failed attempts, or when the saved file does not
	 * decode.
	 */
	private Bitmap getBitmapByNet(String url) {
		String name = getNameByURL(url);
		// The name is taken before a size suffix is appended, so it matches the name that
		// getBitmap and LoadImageRunnable use.
		File cacheFile = new File(cacheDir + name);
		if (url != null) {
			// 未带尺寸后缀时按屏幕宽度追加
			if (!url.contains("?s") && !url.contains("?m")
					&& !url.contains("?l")) {
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				// Chooses a size variant by screen width: 200 gives ?s, 320 gives ?m, 480 gives
				// ?l, and a width above 480 leaves the URL unchanged.
				if (width <= 200) {
					url += "?s";
				} else if (width > 200 && width <= 320) {
					url += "?m";
				} else if (width > 320 && width <= 480) {
					url += "?l";
				}
			}
			int retry = 3;
			for (int i = 0; i < retry; i++) {
				try {

					HttpURLConnection httpURLConnection = (HttpURLConnection) (new URL(
							url)).openConnection();

					httpURLConnection.setConnectTimeout(TimeSetting
							.getConnectionTimeout());

					httpURLConnection.setReadTimeout(TimeSetting
							.getOperateTimeout());

					// Any status other than 200 reads nothing and falls through to the next
					// attempt.
					if (httpURLConnection.getResponseCode() == 200) {
						InputStream is = httpURLConnection.getInputStream();
						try {
							FileOutputStream fos = new FileOutputStream(cacheFile);
							try {
								byte[] buf = new byte[1024];
								int numread;

								// Copies in 1 KB chunks. The file is decoded only after both
								// streams are closed.
								while ((numread = is.read(buf)) != -1) {
									fos.write(buf, 0, numread);
									fos.flush();
								}
							} finally {
								fos.close();
							}
						} finally {
							is.close();
						}
						return decodeFile(cacheFile);

					}
				} catch (MalformedURLException e) {
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					// Timeouts and socket errors change the TimeSetting values before the next
					// attempt reads them again.
					TimeSetting.changeTimeout();
					Log.e(tag, "get socket timeout connection parameters changed and retry "
							+ i);
				} catch (SocketException e) {
					TimeSetting.changeTimeout();
					Log.e(tag, "get socket connection parameters changed and retry "
							+ i);
				} catch (IOException e) {
					// Deletes the partly written file so a later call does not find it and decode
					// a truncated image.
					e.printStackTrace();
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
				} catch (OutOfMemoryError e) {
					Log.e(tag, "get memory out err when get network image");

					// Frees the memory cache for this mode. The attempt still counts, and the loop
					// retries.
					if (this.cacheMode == PRIVATE_MEMORY_CACHE) {
						// clear
						this.imageCache.evictAll();
					} else if (this.cacheMode == SHARED_MEMORY_CACHE) {
						((ShopApplication) ShopApplication
								.getApplicationInstance()).clearAllImageCache();
					}

				} catch (Exception e) {

					Log.e(tag, e.getMessage());
				}
			}
		}

		return null;
	}

	/**
	 * Runs off the UI thread. It checks the cache file first, then the network according to the
	 * application's picture-load mode, stores any result in the mode's memory cache and sends it
	 * to the view.
	 */
	private class LoadImageRunnable implements Runnable {
		private ImageView imageView;
		private String imageURL;
		private String name;

		public LoadImageRunnable(String url, ImageView imageView) {
			this.imageURL = url;
			this.name = getNameByURL(imageURL);
			this.imageView = imageView;
		}

		public void run() {
			// name was computed in the constructor from the unmodified URL, so it matches the key
			// getBitmap looked up.
			Bitmap bitmap = getBitmapByLocalFile(name);
			if (bitmap != null) {

				updateUI(bitmap, imageView);
				BitmapRes bitmapRes = new BitmapRes();
				bitmapRes.setBitmapRes(bitmap);
				bitmapRes.setName(name);

				if (ImageHandler.this.cacheMode == PRIVATE_MEMORY_CACHE) {
					imageCache.put(name, bitmapRes);
				} else {
					((ShopApplication) ImageHandler.this.context
							.getApplicationContext()).putImageCache(name,
							bitmapRes);
				}

			} else {
				int currentNetworkMode = ((ShopApplication) ImageHandler.this.context
						.getApplicationContext()).getPicLoadMode();

				// Mode 1 downloads at once. Mode 2 downloads at once unless no-picture mode is on.
				// Any other value does nothing, so the view keeps the loading placeholder.
				switch (currentNetworkMode) {
				case 1:

					Lock lock = new ReentrantLock();
					lock.lock();

					Bitmap bitmap1 = getBitmapByNet(imageURL);
					lock.unlock();
					if (bitmap1 != null) {
						updateUI(bitmap1, imageView);
						BitmapRes bitmapRes = new BitmapRes();
						bitmapRes.setBitmapRes(bitmap1);
						bitmapRes.setName(name);

						if (ImageHandler.this.cacheMode == PRIVATE_MEMORY_CACHE) {
							imageCache.put(name, bitmapRes);
						} else {
							((ShopApplication) ImageHandler.this.context
									.getApplicationContext()).putImageCache(
									name, bitmapRes);
						}

					} else {
						// Replaces the loading placeholder so the view does not stay in its
						// loading state.
						updateUI(failed, imageView);
					}
					break;
				case 2:
					// express intention to show image
					if (ShopApplication.getApplicationInstance().isNoPicMode()) {
						// The view shows the manual placeholder and downloads only when tapped.
						// Clickability is switched off on the first tap, so one tap starts one
						// download.
						imageView
								.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										imageView.setClickable(false);
										imageView
												.setImageBitmap(ImageHandler.this.loading);
										// Uses a new thread because onClick runs on the UI thread
										// and must not wait on the network.
										new Thread(new Runnable() {

											public void run() {
												Bitmap bitmap = getBitmapByNet(imageURL);

												if (bitmap != null) {

													BitmapRes bitmapRes = new BitmapRes();
													bitmapRes
															.setBitmapRes(bitmap);
													bitmapRes.setName(name);

													if (ImageHandler.this.cacheMode == PRIVATE_MEMORY_CACHE) {
														imageCache.put(name,
																bitmapRes);
													} else {
														((ShopApplication) ImageHandler.this.context
																.getApplicationContext())
																.putImageCache(
																		name,
																		bitmapRes);
													}

													updateUI(bitmap, imageView);
												} else {
													updateUI(failed, imageView);
												}
											}

										}).start();
									}
								});

						updateUI(manual, imageView);
					} else {

						Lock lock1 = new ReentrantLock();
						lock1.lock();

						Bitmap bitmap11 = getBitmapByNet(imageURL);
						lock1.unlock();
						if (bitmap11 != null) {
							updateUI(bitmap11, imageView);
							BitmapRes bitmapRes = new BitmapRes();
							bitmapRes.setBitmapRes(bitmap11);
							bitmapRes.setName(name);

							if (ImageHandler.this.cacheMode == PRIVATE_MEMORY_CACHE) {
								imageCache.put(name, bitmapRes);
							} else {
								((ShopApplication) ImageHandler.this.context
										.getApplicationContext())
										.putImageCache(name, bitmapRes);
							}

						} else {
							updateUI(failed, imageView);
						}

					}
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * ImageView changes must happen on the UI thread, so workers post through the Activity kept in
	 * context. Exceptions from setting the bitmap are printed and ignored.
	 */
	private void updateUI(final Bitmap bitmap, final ImageView imageView) {
		context.runOnUiThread(new Runnable() {
			public void run() {

				try {
					imageView.setImageBitmap(bitmap);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		});
	}

	@Override
	protected void finalize() {
		// snapshot returns a copy, so removing keys from imageCache while iterating is allowed.
		// Only this handler's own cache is released; the application cache used in shared mode is
		// untouched.
		Map<String, BitmapRes> bitmaps = imageCache.snapshot();
		Iterator<String> iterator = bitmaps.keySet().iterator();
		String key = "";
		BitmapRes bitmapRes;
		while (iterator.hasNext()) {
			key = iterator.next();
			bitmapRes = bitmaps.get(key);
			imageCache.remove(key);
			bitmapRes.recycle();
		}
		imageCache.evictAll();

	}

	/**
	 * Same release as finalize, for callers to run on demand: it calls recycle on each BitmapRes
	 * in this handler's cache and then empties the cache.
	 */
	public void realseRes() {
		Map<String, BitmapRes> bitmaps = imageCache.snapshot();
		Iterator<String> iterator = bitmaps.keySet().iterator();
		String key = "";
		BitmapRes bitmapRes;
		while (iterator.hasNext()) {
			key = iterator.next();
			bitmapRes = bitmaps.get(key);
			imageCache.remove(key);
			bitmapRes.recycle();
		}
		imageCache.evictAll();
	}

	class ImageLoad {
		public ImageView imageView;
		public Bitmap bitmap;
	}

}
