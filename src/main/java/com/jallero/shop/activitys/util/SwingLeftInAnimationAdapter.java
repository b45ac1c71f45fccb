/*
 * Wraps a list adapter and, in prepareAnimation, shifts each row left by the parent's full width,
 * off screen, before its entry.
 */
package com.jallero.shop.activitys.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表行从左侧滑入并淡入。
 */
public class SwingLeftInAnimationAdapter extends AnimationAdapter {

	public SwingLeftInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	protected void prepareAnimation(ViewGroup parent, View view) {
		view.setTranslationX(-parent.getWidth());
	}
}
