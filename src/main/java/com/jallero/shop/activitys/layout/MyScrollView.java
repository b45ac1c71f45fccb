/*
 * A ScrollView that, once its content is scrolled to the end, stops scrolling itself and passes
 * touches to a GestureDetector whose onScroll moves the content with scrollBy.
 * onInterceptTouchEvent updates isBottom on every down, move and up event, and it does not
 * intercept a move whose summed horizontal travel is greater than its vertical travel, so children
 * still get sideways swipes. onTouchEvent uses that flag to pick the handler.
 */
package com.jallero.shop.activitys.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 滚动到底部后改由手势检测处理滑动，水平滑动不拦截
 *
 */
public class MyScrollView extends ScrollView {
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new MyGestureListener());
	}

	private boolean isBottom = false;//是否滚至底部
	private GestureDetector mGesture;
	private float xLast;
	private float yLast;
	private float slide_distanceX;
	private float slide_distanceY;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The view is at the end when its visible bottom edge reaches the content range:
				// with range 2000, height 800 and scrollY 1200, 1200 + 800 >= 2000 sets isBottom.
				if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
					isBottom = true;//表示已经滑动到底部
					mGesture.onTouchEvent(ev);
				}else{
					isBottom = false;
				}
				slide_distanceY = 0;
				slide_distanceX = 0;
				xLast = ev.getX();
				yLast = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
					isBottom = true;//表示已经滑动到底部
					mGesture.onTouchEvent(ev);
				}else{
					isBottom = false;
				}
				float curX = ev.getX();
				float curY = ev.getY();
				
				// Absolute deltas are added up over the whole gesture, so a drag of 10 px sideways
				// and 3 px down gives 10 > 3 and the move is left to the child.
				slide_distanceX += Math.abs(curX - xLast);
				slide_distanceY += Math.abs(curY - yLast);
				xLast = curX;
				yLast = curY;

				if(slide_distanceX > slide_distanceY){
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
					isBottom = true;//表示已经滑动到底部
					mGesture.onTouchEvent(ev);
				}else{
					isBottom = false;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(isBottom){
			mGesture.onTouchEvent(ev);
		}else{
			super.onTouchEvent(ev);
		}
		// Always reports the event as consumed, whichever handler received it.
		return true;
	}

	@Override
	public boolean fullScroll(int direction) {
		switch (direction) {
		case FOCUS_DOWN:
			// Jumping to the end marks the view as at the bottom before the next touch arrives.
			isBottom = true;//表示已经滑动到底部
			break;
		default:
			break;
		}
		return super.fullScroll(direction);
	}

	// 触摸界面所做出的响应
	@SuppressLint("NewApi")
	class MyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// distanceY is positive when the finger moves up, which scrolls the content further
			// down.
			scrollBy(0, (int) distanceY);
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
	}

}
