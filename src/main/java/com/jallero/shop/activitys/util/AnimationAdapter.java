package com.jallero.shop.activitys.util;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 包装一个BaseAdapter，列表行第一次出现时播放进入动画（淡入加子类定义的起始状态）。
 * 首屏的行依次错开出现，之后滚动出来的新行立即开始动画。
 */
public abstract class AnimationAdapter extends BaseAdapter {
	private static final long DELAY_MILLIS = 100;
	private static final long DURATION_MILLIS = 300;
	protected final BaseAdapter mDecoratedBaseAdapter;
	private AbsListView mAbsListView;
	private int mLastAnimatedPosition = -1;
	private long mAnimationStartMillis = -1;

	public AnimationAdapter(BaseAdapter baseAdapter) {
		mDecoratedBaseAdapter = baseAdapter;
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setAbsListView(AbsListView listView) {
		mAbsListView = listView;
	}

	/** 把行设成动画的起始状态（透明度之外的部分）。 */
	protected abstract void prepareAnimation(ViewGroup parent, View view);

	@Override
	public int getCount() {
		return mDecoratedBaseAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecoratedBaseAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDecoratedBaseAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mDecoratedBaseAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return mDecoratedBaseAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mDecoratedBaseAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mDecoratedBaseAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mDecoratedBaseAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// 复用的行可能还在播放上一行的动画，先停下并恢复原状
			convertView.animate().cancel();
			convertView.setAlpha(1f);
			convertView.setScaleX(1f);
			convertView.setScaleY(1f);
			convertView.setTranslationX(0f);
		}
		View view = mDecoratedBaseAdapter.getView(position, convertView, parent);
		if (mAbsListView != null && position > mLastAnimatedPosition) {
			mLastAnimatedPosition = position;
			long now = SystemClock.uptimeMillis();
			if (mAnimationStartMillis == -1) {
				mAnimationStartMillis = now;
			}
			int visibleRows = mAbsListView.getLastVisiblePosition() - mAbsListView.getFirstVisiblePosition() + 1;
			long delay = position > visibleRows ? 0
					: Math.max(0, mAnimationStartMillis + (position + 1) * DELAY_MILLIS - now);
			view.setAlpha(0f);
			prepareAnimation(parent, view);
			view.animate().alpha(1f).scaleX(1f).scaleY(1f).translationX(0f)
					.setStartDelay(delay).setDuration(DURATION_MILLIS);
		}
		return view;
	}
}
