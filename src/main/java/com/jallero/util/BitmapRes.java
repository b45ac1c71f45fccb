/*
 * Holds a named Bitmap and lets callers free its native memory through recycle(); the synchronized
 * methods and finalize share one lock on the instance.
 */
package com.jallero.util;

import android.graphics.Bitmap;

/**
 * A warpper of bitmap object.
 */
public class BitmapRes {

	private String name;

	private Bitmap bitmapRes;

	private boolean recycled = false;

	public void setName(String name) {
		this.name = name;
	}

	public void setBitmapRes(Bitmap res) {
		this.bitmapRes = res;
	}

	public Bitmap getBitmapRes() {
		return this.bitmapRes;
	}

	/**
	 * finalize only drops the reference; the recycled flag that isRecycled reports is set here and
	 * nowhere else.
	 */
	@Override
	protected void finalize() {
		synchronized (this) {
			if (bitmapRes != null) {
				recycled = true;
				bitmapRes = null;
			}
		}
	}

	public synchronized boolean isRecycled() {
		return recycled;
	}

	public synchronized void recycle() {
		if (bitmapRes != null && !bitmapRes.isRecycled()) {
			bitmapRes.recycle(); // 回收图片所占的内存
			bitmapRes = null; // 将该对象置为null
		}
	}
}
