/*
 * A ScrollView that leaves mostly horizontal drags to its children and intercepts only when the
 * gesture so far has moved at least as far vertically as horizontally.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ChangeOfScrollView extends ScrollView {

	public ChangeOfScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * Last touch point, plus the summed absolute travel on each axis since the latest ACTION_DOWN.
	 */
	private float xLast,yLast;
    private float slide_distanceX;
    private float slide_distanceY;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                slide_distanceX = 0;//把所有滑动距离初始化为0
                slide_distanceY = 0;

                xLast = ev.getX();//获取按下时的XY坐标
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                slide_distanceX += Math.abs(x - xLast);//记录下滑动距离
                slide_distanceY += Math.abs(y - yLast);
                xLast = x;
                yLast = y;
                // Example: moves of (10, 2) then (8, 3) give X 18 and Y 5, so the event is not
                // intercepted and a child keeps it; ties fall through to ScrollView's own
                // decision.
                if (slide_distanceX > slide_distanceY) {
                    return false;//左右滑动就不拦截
                }
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }
}
