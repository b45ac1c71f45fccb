package com.jallero.shop.activitys.layout;

import android.view.View;
import android.view.ViewGroup;

/**
 * VerticalViewPager的页面来源，用法同PagerAdapter：instantiateItem把第position页加进container并返回
 * 代表它的对象，destroyItem把它移走，isViewFromObject判断某个子View是否就是该对象的页面。
 */
public abstract class VerticalPagerAdapter {

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);
}
