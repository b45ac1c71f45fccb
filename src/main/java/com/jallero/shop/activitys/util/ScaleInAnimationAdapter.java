/*
 * Wraps a list adapter and, in prepareAnimation, sets each row to 0.8 scale on both axes as the
 * start state of its entry.
 */
package com.jallero.shop.activitys.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表行由小放大（0.8倍到原大）并淡入。
 */
public class ScaleInAnimationAdapter extends AnimationAdapter {

	public ScaleInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	protected void prepareAnimation(ViewGroup parent, View view) {
		view.setScaleX(0.8f);
		view.setScaleY(0.8f);
	}
}
