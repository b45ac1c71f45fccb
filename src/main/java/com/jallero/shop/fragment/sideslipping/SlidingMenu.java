/*
 * Stacks the menu, at index 0, under the content and opens it by moving only the content's
 * translationX: to +menuWidth for a left menu or -menuWidth for a right one. setAboveX keeps the
 * menu's visibility, fade and parallax in step with that position. onInterceptTouchEvent decides
 * whether a horizontal drag belongs to the menu, and onTouchEvent tracks it and settles open or
 * closed. setMenu must come before opening.
 */
package com.jallero.shop.fragment.sideslipping;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：底下是菜单(behind)，上面是页面内容(above)。打开菜单时内容向一侧平移，
 * 留出behindOffset宽的一条内容；点这条内容或按返回键收回。mode决定菜单在左、右或两侧都有。
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	/**
	 * Width of the edge strips where a drag may start under TOUCHMODE_MARGIN; for example, 48 × 3
	 * density = 144 px.
	 */
	private static final int MARGIN_DP = 48;

	private View mAbove;
	private View mBehind;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mFadeEnabled;
	private float mBehindScrollScale;
	private Drawable mSecondaryShadow;
	private boolean mRightSide;
	private boolean mShowing;
	private ValueAnimator mAnimator;
	private final int mTouchSlop;
	private float mDownX, mDownY, mStartX;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = view;
		view.setVisibility(View.INVISIBLE);
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getResources().getDrawable(resId);
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu(boolean animate) {
		open(mMode == RIGHT, animate);
	}

	public void showSecondaryMenu(boolean animate) {
		// The secondary menu opens on the right unless the mode is LEFT, in which case it opens on
		// the left.
		open(mMode != LEFT, animate);
	}

	public void showContent(boolean animate) {
		mShowing = false;
		slideTo(0, animate);
	}

	public void toggle(boolean animate) {
		if (mShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	private int menuWidth() {
		return getWidth() - mBehindOffset;
	}

	private void open(boolean rightSide, boolean animate) {
		setSide(rightSide);
		mShowing = true;
		slideTo(rightSide ? -menuWidth() : menuWidth(), animate);
	}

	private void setSide(boolean rightSide) {
		mRightSide = rightSide;
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		// The margin leaves a gap of behindOffset on the side where the content stays; a right
		// menu therefore starts behindOffset from the left edge.
		lp.leftMargin = rightSide ? mBehindOffset : 0;
		lp.rightMargin = rightSide ? 0 : mBehindOffset;
		mBehind.setLayoutParams(lp);
	}

	private void slideTo(float x, boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// At width 0, before layout, the position is applied at once; onSizeChanged later sets the
		// open position.
		if (!animate || getWidth() == 0) {
			setAboveX(x);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), x);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAboveX((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/** 内容平移到x，同时按打开的比例处理菜单的淡入和视差。 */
	private void setAboveX(float x) {
		mAbove.setTranslationX(x);
		// The fraction opened, from 0 to 1: with a view width of 1080 and an offset of 200,
		// menuWidth is 880, so x of 440 gives 0.5.
		float percent = menuWidth() > 0 ? Math.min(1f, Math.abs(x) / menuWidth()) : (mShowing ? 1f : 0f);
		mBehind.setVisibility(percent > 0 ? View.VISIBLE : View.INVISIBLE);
		// With fade on, alpha runs from 1 - mFadeDegree when closed to 1 when open; for example,
		// degree 0.35 at half open gives 0.825.
		mBehind.setAlpha(mFadeEnabled ? 1f - mFadeDegree * (1f - percent) : 1f);
		// Parallax: the menu starts shifted toward its own side and reaches 0 when fully open; for
		// a closed left menu, 880 × 0.25 gives -220.
		mBehind.setTranslationX((mRightSide ? 1 : -1) * (1f - percent) * menuWidth() * mBehindScrollScale);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mShowing) {
			setAboveX(mRightSide ? -menuWidth() : menuWidth());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mSecondaryShadow != null && mRightSide && mAbove.getTranslationX() < 0) {
			int left = (int) (mAbove.getRight() + mAbove.getTranslationX());
			mSecondaryShadow.setBounds(left, 0, left + mSecondaryShadow.getIntrinsicWidth(), getHeight());
			mSecondaryShadow.draw(canvas);
		}
	}

	private boolean onAbove(float x) {
		float left = mAbove.getLeft() + mAbove.getTranslationX();
		return x >= left && x < left + mAbove.getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartX = mAbove.getTranslationX();
			mDragging = false;
			// 菜单打开时，点到露出的那条内容就由本控件处理（收回菜单）
			return mShowing && onAbove(mDownX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A move is not a drag until it passes the touch slop and is more horizontal than
			// vertical, so vertical scrolling of the content still works.
			if (mBehind == null || mTouchModeAbove == TOUCHMODE_NONE || Math.abs(dx) < mTouchSlop
					|| Math.abs(dx) < Math.abs(ev.getY() - mDownY)) {
				return false;
			}
			boolean inMargin = mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| mDownX < MARGIN_DP * getResources().getDisplayMetrics().density
					|| mDownX > getWidth() - MARGIN_DP * getResources().getDisplayMetrics().density;
			// Only a closed menu starts a drag here, and only toward a side the mode allows:
			// moving left (dx < 0) reveals a right menu, which needs RIGHT or LEFT_RIGHT.
			if (!mShowing && inMargin && (dx < 0 ? mMode != LEFT : mMode != RIGHT)) {
				setSide(dx < 0);
				mDragging = true;
			}
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// There is nothing to track unless the menu is open or a drag has started; returning false
		// lets the event pass on.
		if (!mShowing && !mDragging) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				float x = mStartX + dx;
				// Clamps to the menu's side: a left menu keeps x between 0 and menuWidth, a right
				// menu between -menuWidth and 0.
				setAboveX(mRightSide ? Math.max(-menuWidth(), Math.min(0, x)) : Math.min(menuWidth(), Math.max(0, x)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The menu settles open past half its width, for example beyond 440 of 880; a tap on
			// the visible strip never drags, so it closes the menu.
			if (mDragging && Math.abs(mAbove.getTranslationX()) > menuWidth() / 2) {
				open(mRightSide, true);
			} else {
				showContent(true);
			}
			mDragging = false;
			break;
		}
		return true;
	}
}
