/*
 * A custom View that draws a grey ring, a blue arc for the share done and the percentage in the
 * middle. setProgress may be called from any thread and only requests a redraw; onDraw reads the
 * value once per frame.
 */
package com.jallero.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 上传进度：一个圆环，按0到100的进度画出已上传的弧段，中间写百分比。
 * 放在上传对话框的布局里（R.layout.uploadprogressdialog）。
 */
public class UploadProgressDialog extends View {
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * Volatile because a background thread writes it and the UI thread reads it in onDraw.
	 */
	private volatile int progress;

	public UploadProgressDialog(Context context) {
		super(context);
		init();
	}

	public UploadProgressDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(6 * density);
		ringPaint.setColor(0xFFDDDDDD);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(6 * density);
		progressPaint.setColor(0xFF1565C0);
		textPaint.setColor(0xFF333333);
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置进度（0到100）。上传时由后台线程反复调用，所以只在数值变化时用postInvalidate重画。
	 */
	public void setProgress(int progress) {
		// Clamped to 0..100: 130 becomes 100, -5 becomes 0.
		int value = Math.max(0, Math.min(100, progress));
		if (value != this.progress) {
			this.progress = value;
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = ringPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		// Insetting by half the stroke keeps the ring inside the view; e.g. 200×120 px with a 12
		// px stroke gives size 120 and the oval 46..154 by 6..114.
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		int value = progress;
		// Starts at -90 degrees, the top, and sweeps clockwise: 25 gives a 90-degree arc; the arc
		// and the text both use the one value read above.
		canvas.drawArc(oval, -90, 360f * value / 100, false, progressPaint);
		// Shifts by half of ascent plus descent so the text sits centred vertically.
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(value + "%", getWidth() / 2f, baseline, textPaint);
	}
}
