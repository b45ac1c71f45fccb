package com.jallero.shop.activitys.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 关键词云：把喂进来的关键词（和对应颜色）随机散布在本布局里，一行一个，放大淡入。
 * 点击关键词回调setOnItemClickListener设置的监听器。
 */
public class KeywordsFlow extends FrameLayout {
	public static final int ANIMATION_IN = 1;
	public static final int ANIMATION_OUT = 2;
	private final List<String> keywords = new ArrayList<String>();
	private final List<String> keycolors = new ArrayList<String>();
	private final Random random = new Random();
	private long duration = 800L;
	private OnClickListener itemClickListener;
	private int pendingAnimType;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	public boolean feedKeyword(String keyword) {
		return keywords.add(keyword);
	}

	public boolean feedKeycolor(String color) {
		return keycolors.add(color);
	}

	public void rubKeywords() {
		keywords.clear();
	}

	public void rubKeycolor() {
		keycolors.clear();
	}

	public void rubAllViews() {
		removeAllViews();
	}

	/** 显示已喂入的关键词；尚未测量出大小时等布局完成再显示。 */
	public boolean go2Show(int animType) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingAnimType = animType;
			return false;
		}
		removeAllViews();
		int n = keywords.size();
		for (int i = 0; i < n; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(keywords.get(i));
			tv.setTextSize(14 + random.nextInt(8));
			tv.setTextColor(parseColor(i < keycolors.size() ? keycolors.get(i) : null));
			tv.setOnClickListener(itemClickListener);
			tv.measure(0, 0);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = random.nextInt(Math.max(1, getWidth() - tv.getMeasuredWidth()));
			lp.topMargin = Math.min(getHeight() * i / n, Math.max(0, getHeight() - tv.getMeasuredHeight()));
			addView(tv, lp);
			AnimationSet set = new AnimationSet(true);
			float from = animType == ANIMATION_OUT ? 2f : 0f;
			set.addAnimation(new ScaleAnimation(from, 1f, from, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(duration);
			tv.startAnimation(set);
		}
		return true;
	}

	private int parseColor(String color) {
		try {
			return Color.parseColor(color);
		} catch (RuntimeException e) {
			return Color.DKGRAY;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingAnimType != 0 && w > 0 && h > 0) {
			final int animType = pendingAnimType;
			pendingAnimType = 0;
			post(new Runnable() {
				@Override
				public void run() {
					go2Show(animType);
				}
			});
		}
	}
}
