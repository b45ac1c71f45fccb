/*
 * An ImageView whose drawing is clipped to a circle rebuilt in every onDraw from the current size
 * and padding.
 */
package com.jallero.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：ImageView照常画出图片，只是画在一个圆里（直径取内容区宽高中较小的一边）。
 */
public class RoundImageView extends ImageView {
	private final Path circle = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// An empty content box draws nothing, not even the image.
		if (width <= 0 || height <= 0) {
			return;
		}
		// The clip is the largest circle centred in the content box; what ImageView draws
		// outside it is cut away.
		circle.reset();
		// Example: a 220×120 view with padding 10 gives a 200×100 box, centre (110, 60), radius
		// 50.
		circle.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, Path.Direction.CW);
		// Saved and restored so the clip applies only to this view's drawing.
		int saved = canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
