package com.jallero.shop.activitys.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 竖向翻页：每页占满本控件，上下拖动翻页。页面内部还能往拖动方向滚动时（如ScrollView、WebView）
 * 先让页面自己滚，滚到头才翻页。只保留当前页和相邻两页。
 */
public class VerticalViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private VerticalPagerAdapter mAdapter;
	private final SparseArray<Object> mItems = new SparseArray<Object>();
	private int mCurItem;
	private OnPageChangeListener mListener;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private float mDownX, mDownY, mLastY;
	private boolean mDragging;
	private int mScrollState = SCROLL_STATE_IDLE;
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postOnAnimation(this);
			} else {
				setScrollState(SCROLL_STATE_IDLE);
			}
		}
	};

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinimumVelocity = vc.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(VerticalPagerAdapter adapter) {
		if (mAdapter != null) {
			for (int i = 0; i < mItems.size(); i++) {
				mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
			}
			mItems.clear();
		}
		mAdapter = adapter;
		mCurItem = 0;
		mScroller.forceFinished(true);
		removeCallbacks(mSettle);
		scrollTo(0, 0);
		populate();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	private void populate() {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			Object item = mItems.get(i);
			if (Math.abs(i - mCurItem) <= 1) {
				if (item == null) {
					mItems.put(i, mAdapter.instantiateItem(this, i));
				}
			} else if (item != null) {
				mAdapter.destroyItem(this, i, item);
				mItems.remove(i);
			}
		}
	}

	private int positionOf(View child) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
				return mItems.keyAt(i);
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = positionOf(child) * height;
			child.layout(0, top, r - l, top + height);
		}
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(0, mCurItem * height);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int height = getHeight();
		if (mListener != null && height > 0) {
			int position = t / height;
			mListener.onPageScrolled(position, (t - position * height) / (float) height, t - position * height);
		}
	}

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** 触点下的某个子View能否往direction（1向下，-1向上）方向滚动。 */
	private boolean canScroll(View v, int direction, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + v.getScrollX() - child.getLeft();
				int cy = y + v.getScrollY() - child.getTop();
				if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
						&& canScroll(child, direction, cx, cy)) {
					return true;
				}
			}
		}
		return v != this && v.canScrollVertically(direction);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = !mScroller.isFinished();
			if (mDragging) {
				mScroller.abortAnimation();
				removeCallbacks(mSettle);
				setScrollState(SCROLL_STATE_DRAGGING);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (!mDragging && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)
					&& !canScroll(this, dy < 0 ? 1 : -1, (int) ev.getX(), (int) ev.getY())) {
				mDragging = true;
				mLastY = ev.getY();
				setScrollState(SCROLL_STATE_DRAGGING);
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
				setScrollState(SCROLL_STATE_DRAGGING);
			}
			if (mDragging) {
				int max = (mAdapter.getCount() - 1) * getHeight();
				scrollTo(0, Math.max(0, Math.min(max, getScrollY() + (int) (mLastY - y))));
			}
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getYVelocity();
				int page = getScrollY() / getHeight();
				float offset = (getScrollY() - page * getHeight()) / (float) getHeight();
				if (Math.abs(velocity) > mMinimumVelocity) {
					scrollToPage(velocity < 0 ? page + 1 : page);
				} else {
					scrollToPage(offset > 0.5f ? page + 1 : page);
				}
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	private void scrollToPage(int page) {
		page = Math.max(0, Math.min(mAdapter.getCount() - 1, page));
		int dy = page * getHeight() - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, dy, 400);
		setScrollState(SCROLL_STATE_SETTLING);
		if (page != mCurItem) {
			mCurItem = page;
			populate();
			if (mListener != null) {
				mListener.onPageSelected(page);
			}
		}
		removeCallbacks(mSettle);
		postOnAnimation(mSettle);
	}
}
